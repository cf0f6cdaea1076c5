/*
 * Shows a preference title as a styled header line. On construction it reads the header text color
 * and size and the item paddings from the current theme. updatePreference copies the preference
 * title into the text, and showDialog does nothing, so a header never opens a dialog.
 */
package cn.renvofen.qscase.ui.camera.preferences.widget

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View

import androidx.appcompat.widget.AppCompatTextView

import cn.renvofen.qscase.R

import m.mifan.acase.core.preferences.Preference
import m.mifan.acase.core.preferences.PreferenceView

class HeaderView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    AppCompatTextView(context, attrs, defStyleAttr), PreferenceView {

    init {
        val palette = context.theme.obtainStyledAttributes(
            intArrayOf(
                R.attr.prefHeaderTextColor,
                R.attr.prefHeaderTextSize,
                R.attr.prefItemTBPadding,
                R.attr.prefItemLRPadding,
            )
        )
        setTextColor(palette.getColor(0, 0xFFFFFFFF.toInt()))
        // getDimension returns pixels, so COMPLEX_UNIT_PX applies the theme size unscaled; the 14F
        // fallback therefore means 14 pixels, not 14 sp.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, palette.getDimension(1, 14F))
        val tbPadding = palette.getDimensionPixelSize(2, 0)
        val lrPadding = palette.getDimensionPixelSize(3, 0)
        // The paddings are copied into locals before recycle, because the TypedArray must not be
        // read after it is recycled.
        palette.recycle()
        setPadding(lrPadding, tbPadding, lrPadding, tbPadding)
    }

    override val view: View
        get() = this

    override fun updatePreference(preference: Preference) {
        text = preference.title
    }

    override fun showDialog() {

    }
}
