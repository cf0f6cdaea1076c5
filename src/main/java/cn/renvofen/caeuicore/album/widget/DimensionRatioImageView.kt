/*
 * Sizes an image view by a fixed width-to-height ratio. An exact width gives height = width /
 * ratio, and otherwise an exact height gives width = height × ratio. When neither side is exact,
 * the normal image view measuring is used. It has no children, so only its own size is set.
 */
package cn.renvofen.caeuicore.album.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import kotlin.math.roundToInt

open class DimensionRatioImageView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    /**
     * Width over height; subclasses override it to change the shape.
     */
    protected open val dimensionRatio: Float = 1f

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val wMode = MeasureSpec.getMode(widthMeasureSpec)
        val hMode = MeasureSpec.getMode(heightMeasureSpec)
        when {
            // Width is checked first, so it decides when both sides are exact.
            wMode == MeasureSpec.EXACTLY -> {
                val wSize = MeasureSpec.getSize(widthMeasureSpec)
                val hSize = (wSize / dimensionRatio).roundToInt()
                setMeasuredDimension(wSize, hSize)
            }
            hMode == MeasureSpec.EXACTLY -> {
                val hSize = MeasureSpec.getSize(heightMeasureSpec)
                val wSize = (hSize * dimensionRatio).roundToInt()
                setMeasuredDimension(wSize, hSize)
            }
            else -> super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }
}
