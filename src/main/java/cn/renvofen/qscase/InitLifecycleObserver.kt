/*
 * Ties a WifiStatusObserver's release to the destruction of whatever lifecycle this observer is
 * added to, then unregisters itself from that lifecycle.
 */
package cn.renvofen.qscase

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/** 自定义生命周期观察者 */
class InitLifecycleObserver(
    private val expectedEvent: Lifecycle.Event?,
    private val observer: WifiStatusObserver
) :
    LifecycleEventObserver {
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_DESTROY) {
            // Removal sits outside the expectedEvent check, so even a filter that skips ON_DESTROY
            // still detaches the observer.
            source.lifecycle.removeObserver(this)
        }
        if (expectedEvent == null || event == expectedEvent) {
            when (event) {
                Lifecycle.Event.ON_DESTROY -> {
                    // release runs once, on destroy, when expectedEvent is null or ON_DESTROY.
                    observer.release()
                }
                else -> {}
            }
        }
    }
}
