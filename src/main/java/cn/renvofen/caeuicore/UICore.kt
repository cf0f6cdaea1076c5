/*
 * UI helpers: a dialog that leads to the system Wi-Fi settings, Context extensions that build an
 * explicit Intent for an Activity class and start it, and Lifecycle extensions that call back on
 * lifecycle events and detach their observer once destroyed.
 */
package cn.renvofen.caeuicore

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.provider.Settings
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

fun showNotConnectedTargetWifiDialog(context: Context) {
    AlertDialog.Builder(context)
        .setMessage(R.string.case_ui_core_check_wifi)
        .setPositiveButton(android.R.string.ok) { _, _ ->
            context.startActivity(Intent(Settings.ACTION_WIFI_SETTINGS))
        }
        .setNegativeButton(android.R.string.cancel, null)
        .show()
}

/**
 * The reified T lets callers write pushActivity<SomeActivity>(), which forwards to the Class
 * overload.
 */
inline fun <reified T : Activity> Context.pushActivity() = pushActivity(T::class.java)

fun Context.pushActivity(cls: Class<*>) {
    startActivity(Intent(this, cls))
}

fun Context.pushActivity(cls: Class<*>, block: Intent.() -> Unit) {
    val intent = Intent(this, cls)
    // The block sets extras or flags on the Intent before it is started.
    block.invoke(intent)
    startActivity(intent)
}

inline fun Lifecycle.onDestroy(crossinline block: () -> Unit) {
    addObserver(object : LifecycleEventObserver {
        override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
            if (event == Lifecycle.Event.ON_DESTROY) {
                block.invoke()
                // The observer detaches after its single run, so the block fires at most once.
                removeObserver(this)
            }
        }
    })
}

inline fun LifecycleOwner.observe(
    observeEvent: Lifecycle.Event? = null,
    crossinline block: (Lifecycle.Event) -> Unit
) {
    lifecycle.addObserver(object : LifecycleEventObserver {
        override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
            // The observer is removed before the block runs, yet an ON_DESTROY subscriber still
            // receives that event.
            if (event == Lifecycle.Event.ON_DESTROY) source.lifecycle.removeObserver(this)
            // A null observeEvent forwards every event; otherwise only the matching one is
            // forwarded.
            if (observeEvent == null || event == observeEvent) {
                block.invoke(event)
            }
        }
    })
}
