/*
 * Turns camera SDK events into callback calls on the thread whose looper created the handler. run
 * wraps this handler and the camera control in one SDKEvent and registers eleven event IDs.
 * SDKEvent then posts messages here, and handleMessage forwards seven known what codes to Callback
 * with a value of -1 and only logs the rest. release drops queued messages and unregisters the
 * same eleven IDs. The companion flag hasShowSDCardFull is shared by every instance and is cleared
 * on each message.
 */
package m.mifan.acase.icatch

import android.os.Handler
import android.os.Message
import com.icatchtek.control.customer.ICatchCameraControl
import icatch.SDKEvent
import m.mifan.acase.core.logD

/**
 * Handler() without a looper argument binds to the constructing thread's looper, so build this on
 * a thread that has one; handleMessage and the callback run there.
 */
class IcathEventHandler(private val callback: Callback) : Handler() {
    /**
     * Stays initialized once run sets it, so release does not make the handler reusable and a
     * later run still throws.
     */
    private lateinit var sdkEvent: SDKEvent
    fun release() {
        // A null token clears every pending message and runnable, so nothing already queued
        // reaches the callback after release.
        removeCallbacksAndMessages(null)
        if (this::sdkEvent.isInitialized) {
            delEvent()
        }

    }

    private fun delEvent() {
        // One exception ends the sequence early: IDs after the failing call stay registered, and
        // the error is only printed.
        try {
            sdkEvent.delEventListener(ICatchEventID.ICH_EVENT_SDCARD_FULL)
            sdkEvent.delEventListener(ICatchEventID.ICH_EVENT_BATTERY_LEVEL_CHANGED)
            sdkEvent.delEventListener(ICatchEventID.ICH_EVENT_VIDEO_OFF)
            sdkEvent.delEventListener(ICatchEventID.ICH_EVENT_VIDEO_ON)
            sdkEvent.delEventListener(ICatchEventID.ICH_EVENT_CAPTURE_START)
            sdkEvent.delEventListener(ICatchEventID.ICH_EVENT_CAPTURE_COMPLETE)
            sdkEvent.delEventListener(ICatchEventID.ICH_EVENT_CONNECTION_DISCONNECTED)
            sdkEvent.delEventListener(ICatchEventID.ICH_EVENT_TIMELAPSE_STOP)
            sdkEvent.delEventListener(ICatchEventID.ICH_EVENT_SDCARD_INFO_CHANGED)
            sdkEvent.delEventListener(ICatchEventID.ICH_EVENT_SDCARD_REMOVED)
            sdkEvent.delEventListener(ICatchEventID.ICH_EVENT_BURST_NUMBER_PROP_CHANGED)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }

    }

    /**
     * A null control is ignored and adds no listener; a second call with a non-null control throws
     * IllegalStateException.
     */
    fun run(catchCameraControl: ICatchCameraControl?) {
        if (catchCameraControl == null) {
            return
        }
        if (this::sdkEvent.isInitialized) {
            throw IllegalStateException("IcathEventHandler is ready running")
        }
        sdkEvent = SDKEvent(this, catchCameraControl)
        sdkEvent.addEventListener(ICatchEventID.ICH_EVENT_SDCARD_FULL)
        sdkEvent.addEventListener(ICatchEventID.ICH_EVENT_SDCARD_REMOVED)
        sdkEvent.addEventListener(ICatchEventID.ICH_EVENT_SDCARD_INFO_CHANGED)
        sdkEvent.addEventListener(ICatchEventID.ICH_EVENT_BATTERY_LEVEL_CHANGED)
        sdkEvent.addEventListener(ICatchEventID.ICH_EVENT_VIDEO_OFF)
        sdkEvent.addEventListener(ICatchEventID.ICH_EVENT_VIDEO_ON)
        sdkEvent.addEventListener(ICatchEventID.ICH_EVENT_CAPTURE_START)
        sdkEvent.addEventListener(ICatchEventID.ICH_EVENT_CAPTURE_COMPLETE)
        sdkEvent.addEventListener(ICatchEventID.ICH_EVENT_CONNECTION_DISCONNECTED)
        sdkEvent.addEventListener(ICatchEventID.ICH_EVENT_TIMELAPSE_STOP)
        sdkEvent.addEventListener(ICatchEventID.ICH_EVENT_BURST_NUMBER_PROP_CHANGED)
    }

    override fun handleMessage(msg: Message) {
        super.handleMessage(msg)
        // Cleared before dispatch on every message, whatever its what code, including the
        // full-card event.
        hasShowSDCardFull = false
        when (msg.what) {
            SDKEvent.EVENT_SDCARD_INSERT -> {
                // Each forwarded event passes -1 as value, so receivers get only the event code.
                callback.onEventCallback(SDKEvent.EVENT_SDCARD_INSERT, -1)
                logD(" SDKEvent.EVENT_SDCARD_INSERT")
            }
            SDKEvent.EVENT_VIDEO_OFF -> {
                callback.onEventCallback(SDKEvent.EVENT_VIDEO_OFF, -1)
                logD(" SDKEvent.EVENT_VIDEO_OFF")
            }
            SDKEvent.EVENT_SDCARD_REMOVED -> {
                callback.onEventCallback(SDKEvent.EVENT_SDCARD_REMOVED, -1)
                logD(" SDKEvent.EVENT_SDCARD_REMOVED")
            }
            SDKEvent.EVENT_SD_CARD_FULL -> {
                callback.onEventCallback(SDKEvent.EVENT_SD_CARD_FULL, -1)
                logD(" SDKEvent.EVENT_SD_CARD_FULL")
            }
            SDKEvent.EVENT_TIME_LAPSE_STOP -> {
                callback.onEventCallback(SDKEvent.EVENT_TIME_LAPSE_STOP, -1)
                logD(" SDKEvent.EVENT_TIME_LAPSE_STOP")
            }
            SDKEvent.EVENT_CAPTURE_COMPLETED -> {
                callback.onEventCallback(SDKEvent.EVENT_CAPTURE_COMPLETED, -1)
                logD(" SDKEvent.EVENT_CAPTURE_COMPLETED")
            }
            SDKEvent.EVENT_BURST_NUM_CHANGE -> {
                callback.onEventCallback(SDKEvent.EVENT_BURST_NUM_CHANGE, -1)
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
        var hasShowSDCardFull = false
    }
}
