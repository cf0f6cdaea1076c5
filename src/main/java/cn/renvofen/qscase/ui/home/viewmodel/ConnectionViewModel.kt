/*
 * Runs one connection attempt to a case device and reports its progress through a registered Event
 * listener. connection() picks the target chip, activates it, then on the coroutine scope
 * connects, syncs time and reports the outcome. init must come first, or every callback is skipped
 * through the null-safe calls.
 */
package cn.renvofen.qscase.ui.home.viewmodel

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import m.mifan.acase.core.Chip
import m.mifan.acase.core.DeviceInfo
import m.mifan.acase.core.viewmodel.CaseViewModel

class ConnectionViewModel(
    lifecycleOwner: LifecycleOwner,
    context: Context
) : CaseViewModel(lifecycleOwner, context) {

    interface Event {
        fun onShowLoading(loading: Boolean)
        fun onNotConnectionTargetWifi()
        fun onConnectionSuccess(info: DeviceInfo)
        fun onConnectionFailed()
    }

    private var event: Event? = null

    fun init(event: Event) {
        this.event = event
    }

    fun connection() {
        event?.onShowLoading(true)

        val targetChip = getConnectionTargetChip()
        // Chip.None ends the attempt before any connect, hiding the loading state before the Wi-Fi
        // notice.
        if (targetChip == Chip.None) {
            event?.onShowLoading(false)
            event?.onNotConnectionTargetWifi()
            return
        }

        setActiveCase(targetChip)

        scope.launch {
            val deviceInfo = case.connectTo()
            case.syncTime()

            delay(1000)
            event?.onShowLoading(false)
            if (deviceInfo != null) event?.onConnectionSuccess(deviceInfo) else event?.onConnectionFailed()
        }
    }
}
