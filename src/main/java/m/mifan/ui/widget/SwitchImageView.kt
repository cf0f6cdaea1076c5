package m.mifan.ui.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * An on/off image: the checked state is shown as the selected state, so a selector source draws
 * on and off apart.
 */
class SwitchImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatImageView(context, attrs) {

    var isChecked: Boolean = false
        set(value) {
            field = value
            // Selected mirrors checked, so a selector's state_selected item draws the on image.
            isSelected = value
        }
}
