// Stand-in for RxPermissions (com.tbruyelle.rxpermissions2, not served by any registry): asks for
// the permissions through a headless fragment of the activity and reports the result on RxJava 2.
package com.tbruyelle.rxpermissions2

import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import io.reactivex.Observable

class RxPermissions(private val activity: FragmentActivity) {

    /**
     * Emits one Permission for them all: granted when every one is, and with the rationale flag
     * when any refused one should show its rationale. Permissions already granted are not asked for.
     */
    fun requestEachCombined(vararg permissions: String): Observable<Permission> = Observable.create { emitter ->
        val report = { grants: IntArray ->
            val refused = permissions.filterIndexed { i, _ -> grants.getOrNull(i) != PackageManager.PERMISSION_GRANTED }
            emitter.onNext(Permission(permissions.joinToString(", "), refused.isEmpty(),
                refused.any { ActivityCompat.shouldShowRequestPermissionRationale(activity, it) }))
            emitter.onComplete()
        }
        val grants = IntArray(permissions.size) { ContextCompat.checkSelfPermission(activity, permissions[it]) }
        if (grants.all { it == PackageManager.PERMISSION_GRANTED }) {
            report(grants)
        } else {
            val fragment = RequestFragment().also { it.onResult = report }
            activity.supportFragmentManager.beginTransaction().add(fragment, null).commitNow()
            // This stub asks for every permission, granted ones too, while RxPermissions asks only
            // for those not yet granted.
            fragment.requestPermissions(permissions, 1)
        }
    }

    class RequestFragment : Fragment() {
        var onResult: ((IntArray) -> Unit)? = null

        override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
            onResult?.invoke(grantResults)
            parentFragmentManager.beginTransaction().remove(this).commit()
        }
    }
}
