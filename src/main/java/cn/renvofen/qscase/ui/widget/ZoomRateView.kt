/*
 * Builds the zoom row in code with no layout file. Callers set the range, the position and the
 * three listeners straight onto the inner views, and progress reads the seek bar's position back.
 */
package cn.renvofen.qscase.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.Button
import android.widget.LinearLayout
import android.widget.SeekBar

/**
 * The zoom bar: a "-" button, a seek bar and a "+" button in a row.
 */
class ZoomRateView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {
    private val subtractView = Button(context).apply { text = "-" }
    private val seekBar = SeekBar(context)
    /**
     * A property named addView does not hide the addView method; addView(addView, ...) below still
     * calls ViewGroup.addView.
     */
    private val addView = Button(context).apply { text = "+" }

    val progress: Int
        get() = seekBar.progress

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        addView(subtractView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        // A width of 0 with weight 1 gives the seek bar all the space left between the two
        // buttons.
        addView(seekBar, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(addView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
    }

    /**
     * Call this before setProgress, because SeekBar clamps progress to 0..max, and a value above
     * the old max (100 by default) would be cut down.
     */
    fun setMaxProgress(max: Int) {
        seekBar.max = max
    }

    fun setProgress(progress: Int) {
        seekBar.progress = progress
    }

    fun setAddViewListener(listener: OnClickListener) {
        addView.setOnClickListener(listener)
    }

    fun setSubtractViewListener(listener: OnClickListener) {
        subtractView.setOnClickListener(listener)
    }

    fun setSeekBarListener(listener: SeekBar.OnSeekBarChangeListener) {
        seekBar.setOnSeekBarChangeListener(listener)
    }
}
