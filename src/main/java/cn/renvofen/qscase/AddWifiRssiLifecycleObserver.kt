/*
 * Removes the constructor's context from the observer's RSSI listener map when the watched
 * lifecycle is destroyed. With a non-null expectedEvent other than ON_DESTROY nothing is ever
 * removed, though the observer still detaches itself.
 */
package cn.renvofen.qscase

import android.content.Context

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/** 自定义生命周期观察者 */
class AddWifiRssiLifecycleObserver(
    private val expectedEvent: Lifecycle.Event?,
    private val observer: WifiStatusObserver,
    private val context: Context
) :
    LifecycleEventObserver {
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_DESTROY) {
            // Detaching precedes the filter, so it runs on every destroy.
            source.lifecycle.removeObserver(this)
        }
        if (expectedEvent == null || event == expectedEvent) {
            when (event) {
                Lifecycle.Event.ON_DESTROY -> {
                    WifiStatusObserver.getRssiListeners(observer).remove(context)
                }
                else -> {}
            }
        }
    }
}
