package cn.renvofen.qscase.ui.widget

import android.text.style.ClickableSpan
import android.view.View

/**
 * Hands a click on the spanned text to listener.
 */
class MyClickSpan(private val listener: View.OnClickListener) : ClickableSpan() {
    override fun onClick(widget: View) {
        // The clicked widget, usually the TextView, is passed on as the view.
        listener.onClick(widget)
    }
}
