/*
 * A ConstraintLayout row that inflates its own layout and implements Checkable by reading and
 * writing the state of its inner checkbox, so a list view can mark it checked.
 */
package cn.renvofen.qscase.ui.camera.preferences.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.Checkable

import androidx.constraintlayout.widget.ConstraintLayout

import cn.renvofen.qscase.R

import kotlinx.android.synthetic.main.view_preference_lis_item.view.*

class ListItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), Checkable {
    // Inflating with attachToRoot true makes the layout's views children of this view, which is
    // where viewIconCheckbox is looked up.
    init {
        LayoutInflater.from(context)
            .inflate(R.layout.view_preference_lis_item, this, true)
    }

    override fun isChecked(): Boolean {
        return viewIconCheckbox.isChecked
    }

    override fun toggle() {
        // Goes through the isChecked setter, so toggling ends in setChecked on the checkbox.
        isChecked = !isChecked
    }

    override fun setChecked(checked: Boolean) {
        viewIconCheckbox.isChecked = checked
    }
}
