package m.mifan.acase.icatch

import android.os.Handler
import android.os.Message
import com.icatchtek.control.customer.ICatchCameraControl
import icatch.SDKEvent
import m.mifan.acase.core.logD

/**
 * Posts SDK events to the Handler's own queue and forwards a fixed set of ids to callback. One
 * instance registers only once, because run throws if sdkEvent is already set.
 */
class IcathEventHandler(private val callback: Callback) : Handler() {
    private lateinit var sdkEvent: SDKEvent
    fun release() {
        // Drops queued events first, so none reach callback once release has started.
        removeCallbacksAndMessages(null)
        // The guard is needed because sdkEvent is lateinit and is never set when run was skipped
        // or got a null control.
        if (this::sdkEvent.isInitialized) {
            delEvent()
        }

    }

    private fun delEvent() {
        // All removals share one try, so a throw skips every id after it.
        try {
            sdkEvent.delEventListener(17)
            sdkEvent.delEventListener(36)
            sdkEvent.delEventListener(34)
            sdkEvent.delEventListener(33)
            sdkEvent.delEventListener(82)
            sdkEvent.delEventListener(35)
            sdkEvent.delEventListener(74)
            sdkEvent.delEventListener(81)
            sdkEvent.delEventListener(20)
            sdkEvent.delEventListener(19)
            sdkEvent.delEventListener(55)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }

    }

    /**
     * A null control returns silently and registers nothing. release never clears sdkEvent, so
     * calling run again after release still throws.
     */
    fun run(catchCameraControl: ICatchCameraControl?) {
        if (catchCameraControl == null) {
            return
        }
        if (this::sdkEvent.isInitialized) {
            throw IllegalStateException("IcathEventHandler is ready running")
        }
        sdkEvent = SDKEvent(this, catchCameraControl)
        sdkEvent.addEventListener(17)
        sdkEvent.addEventListener(19)
        sdkEvent.addEventListener(20)
        sdkEvent.addEventListener(36)
        sdkEvent.addEventListener(34)
        sdkEvent.addEventListener(33)
        sdkEvent.addEventListener(82)
        sdkEvent.addEventListener(35)
        sdkEvent.addEventListener(74)
        sdkEvent.addEventListener(81)
        sdkEvent.addEventListener(55)
    }

    override fun handleMessage(msg: Message) {
        super.handleMessage(msg)
        // Resets the shared flag on every message, whatever its what value.
        hasShowSDCardFull = false
        when (msg.what) {
            17 -> {
                // Every forwarded event passes -1 as its value.
                callback.onEventCallback(17, -1)
                logD(" SDKEvent.EVENT_SDCARD_INSERT")
            }
            5 -> {
                callback.onEventCallback(5, -1)
                logD(" SDKEvent.EVENT_VIDEO_OFF")
            }
            16 -> {
                callback.onEventCallback(16, -1)
                logD(" SDKEvent.EVENT_SDCARD_REMOVED")
            }
            4 -> {
                callback.onEventCallback(4, -1)
                logD(" SDKEvent.EVENT_SD_CARD_FULL")
            }
            9 -> {
                callback.onEventCallback(9, -1)
                logD(" SDKEvent.EVENT_TIME_LAPSE_STOP")
            }
            1 -> {
                callback.onEventCallback(1, -1)
                logD(" SDKEvent.EVENT_CAPTURE_COMPLETED")
            }
            110 -> {
                callback.onEventCallback(110, -1)
                logD(" SDKEvent.EVENT_BURST_NUM_CHANGE")
            }
            else -> {
                logD(" SDKEvent.EVENT =" + msg.what)
            }
        }
    }

    interface Callback {
        fun onEventCallback(event: Int, value: Int)
    }

    companion object {
        /**
         * This lives in the companion object, so all handler instances share it.
         */
        var hasShowSDCardFull = false
    }
}
