/*
 * Serves as a base activity for camera screens that finishes itself when the WifiObserver callback
 * fires, showing a lost-device toast when the flag is true. It also tracks device tilt. An
 * orientation listener snaps raw degrees to 0, 90, 180 or 270 within ±9° windows. When system
 * auto-rotate is on and the snapped value changes, it hands orientation control back to the
 * system. The listener is enabled in onResume and disabled in onStop.
 */
package cn.renvofen.qscase.ui.camera

import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
import android.os.Bundle
import android.provider.Settings
import android.view.OrientationEventListener

import androidx.appcompat.app.AppCompatActivity

import cn.renvofen.caeuicore.toast
import cn.renvofen.qscase.R

import m.mifan.acase.core.WifiObserver

open class CameraActivity : AppCompatActivity() {

    var mOrientationListener: OrientationEventListener? = null
    /**
     * Holds the last snapped angle in degrees, or -1 when the sensor reports unknown; tilts that
     * fall between the windows keep the previous value.
     */
    var mOrientation = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WifiObserver(this) {
            if (it) {
                toast(R.string.case_ui_core_lost_device)
            }
            finish()
        }
        orientationListener()
    }

    private fun orientationListener() {
        mOrientationListener = object : OrientationEventListener(this) {
            override fun onOrientationChanged(rotation: Int) {
                if (this@CameraActivity.isFinishing)
                    return
                val orientation = mOrientation

                if (rotation == ORIENTATION_UNKNOWN) {
                    mOrientation = -1
                    return
                }
                // For example, 355 or 5 gives 0 and 95 gives 90, while 45 matches no window and
                // leaves mOrientation unchanged, so the later equality check returns early.
                if (rotation in 351..359 || rotation in 0..9) {
                    mOrientation = 0
                    //正方向
                } else if (rotation in 81..99) {
                    mOrientation = 90
                } else if (rotation in 171..189) {
                    mOrientation = 180
                } else if (rotation in 261..279) {
                    mOrientation = 270
                }

                // isLock is true when auto-rotate is off; the angle is still recorded, but the
                // requested orientation is left alone.
                if (isLock()) {
                    return
                }

                if (orientation == mOrientation) {
                    return
                }
                // For example, turning from 0 to 90 with auto-rotate on reaches this line and lets
                // the system pick the orientation again.
                requestedOrientation = SCREEN_ORIENTATION_UNSPECIFIED
            }
        }

        mOrientationListener?.let {
            // If the sensor cannot report orientation the listener stays off here, although
            // onResume enables it regardless.
            if (it.canDetectOrientation()) {
                it.enable()
            } else {
                it.disable()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        mOrientationListener?.enable()
    }

    override fun onStop() {
        super.onStop()
        mOrientationListener?.disable()
    }

    private fun isLock(): Boolean {
        return try {
            Settings.System.getInt(contentResolver, Settings.System.ACCELEROMETER_ROTATION) != 1
        } catch (e: Settings.SettingNotFoundException) {
            e.printStackTrace()
            false
        }
    }

}
