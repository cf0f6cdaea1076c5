/*
 * A FrameLayout that derives one side from the other using dimensionRatio (width divided by
 * height). An exact width sets the height, an exact height sets the width, and any other case
 * falls back to normal FrameLayout measuring. Subclasses choose the shape by overriding the ratio,
 * which is read during each measure pass.
 */
package cn.renvofen.caeuicore.album.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import kotlin.math.roundToInt

open class DimensionRatioFrameLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Width over height; the default of 1 gives a square.
     */
    protected open val dimensionRatio: Float = 1f

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val wMode = MeasureSpec.getMode(widthMeasureSpec)
        val hMode = MeasureSpec.getMode(heightMeasureSpec)
        when {
            // If both specs are EXACTLY, width wins and the given height is ignored.
            wMode == MeasureSpec.EXACTLY -> {
                val wSize = MeasureSpec.getSize(widthMeasureSpec)
                // Example: width 300 with ratio 1.5 gives 300 / 1.5 = 200.
                val hSize = (wSize / dimensionRatio).roundToInt()
                // Every child is forced to exactly fill the padded content area, so the children's
                // own layout sizes are not used here.
                val w = wSize - paddingLeft - paddingRight
                val h = hSize - paddingTop - paddingBottom
                setMeasuredDimension(wSize, hSize)
                for (i in 0 until childCount) getChildAt(i).measure(
                    MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY)
                )
            }
            // Example: height 200 with ratio 1.5 gives a width of 300.
            hMode == MeasureSpec.EXACTLY -> {
                val hSize = MeasureSpec.getSize(heightMeasureSpec)
                val wSize = (hSize * dimensionRatio).roundToInt()
                val w = wSize - paddingLeft - paddingRight
                val h = hSize - paddingTop - paddingBottom
                setMeasuredDimension(wSize, hSize)
                for (i in 0 until childCount) getChildAt(i).measure(
                    MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY)
                )
            }
            else -> super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }
}
