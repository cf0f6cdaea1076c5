/*
 * Passes the next onActivityResult call, whatever its request code, to callback and then clears
 * it, so each assigned callback runs at most once.
 */
package cn.renvofen.caeuicore.album

import android.content.Intent
import androidx.fragment.app.Fragment

class ActivityResultFragment : Fragment() {
    companion object {
        const val REQUEST_CODE = 18745
        const val NAME = "ActivityResultFragment_op"
    }

    var callback: ((Int, Int, Intent?) -> Unit)? = null

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        callback?.invoke(requestCode, resultCode, data)
        callback = null
    }
}
