/*
 * Keeps the capture and working flags in fields and mirrors each onto the view as it is set.
 * capture picks the icon, and working sets the activated state that the bg_shutter background
 * reacts to.
 */
package cn.renvofen.qscase.ui.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import cn.renvofen.qscase.R

/**
 * The shutter: shows the photo or the video icon, and is activated (drawn red) while it works.
 */
class ShutterButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatImageView(context, attrs) {
    /**
     * Only setCapture changes this, so the flag and the icon always match.
     */
    private var capture = false
    private var working = false

    val isCapture: Boolean
        get() = capture

    val isWorking: Boolean
        get() = working

    init {
        setBackgroundResource(R.drawable.bg_shutter)
        // The button starts in video mode, showing the video icon, and not working.
        setCapture(false)
    }

    fun setCapture(capture: Boolean) {
        this.capture = capture
        setImageResource(if (capture) R.drawable.ic_mode_capture else R.drawable.ic_mode_video)
    }

    fun setWorking(working: Boolean) {
        this.working = working
        isActivated = working
    }
}
