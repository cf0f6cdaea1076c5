/*
 * Records, in maps a WifiStatusObserver exposes, whether the constructor's owner is started:
 * ON_START stores true, ON_STOP stores false, and ON_DESTROY removes that owner from both the
 * started and listener maps. A non-null expectedEvent limits handling to that one event.
 */
package cn.renvofen.qscase

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/** 自定义生命周期观察者 */
class AddObserverLifecycleObserver(
    private val expectedEvent: Lifecycle.Event?,
    private val observer: WifiStatusObserver,
    private val owner: LifecycleOwner
) :
    LifecycleEventObserver {
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_DESTROY) {
            // Detaching comes before the event filter, so it happens on every destroy.
            source.lifecycle.removeObserver(this)
        }
        if (expectedEvent == null || event == expectedEvent) {
            when (event) {
                Lifecycle.Event.ON_DESTROY -> {
                    WifiStatusObserver.getOwnerStarted(observer).remove(owner)
                    WifiStatusObserver.getOwnerListeners(observer).remove(owner)
                }
                Lifecycle.Event.ON_START -> {
                    WifiStatusObserver.getOwnerStarted(observer).put(owner, true)
                }
                Lifecycle.Event.ON_STOP -> {
                    WifiStatusObserver.getOwnerStarted(observer)[owner] = false
                }
                else -> {}
            }
        }
    }
}
