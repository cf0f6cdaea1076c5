package m.mifan.ui.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * An image button that shows its pressed state by dimming while it is held.
 */
class PressImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatImageView(context, attrs) {

    override fun setPressed(pressed: Boolean) {
        super.setPressed(pressed)
        // Release always restores full opacity, replacing any alpha set on the view elsewhere.
        alpha = if (pressed) 0.5f else 1f
    }
}
