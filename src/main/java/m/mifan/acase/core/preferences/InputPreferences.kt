/*
 * A text preference edited in a centered EditText dialog. On OK the text replaces value, which
 * summary and setValue both return. The view is then rebound through the base onClick, and the
 * listener is notified. Cancel leaves value unchanged. maxLength and digits are read when each
 * dialog opens, so later changes affect only the next click.
 */
package m.mifan.acase.core.preferences

import android.graphics.Color
import android.text.InputFilter
import android.text.InputType
import android.text.method.DigitsKeyListener
import android.view.Gravity
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import m.mifan.acase.R

class InputPreferences (title:String,cmd:String, private var value:String):Preference(title,cmd){
    /**
     * -1 means no length filter; any other value caps input at that many characters.
     */
    var maxLength=-1
    /**
     * When empty, any input is accepted. When non-empty, only these characters are accepted and
     * the keyboard is numeric with password masking.
     */
    var digits=""

    /**
     * The stored field is never read; the getter always returns value.
     */
    override var summary: String=""
        get() = value

    override val setValue: String  get()=value
    override fun onClick(viewDelegate: PreferenceView) {
        val context=viewDelegate.view.context
        val editTextView=EditText(context).apply {
            if (maxLength!=-1)
                filters= arrayOf(InputFilter.LengthFilter(maxLength))
            if (digits.isNotEmpty())
                keyListener=object : DigitsKeyListener() {
                    override fun getAcceptedChars(): CharArray = digits.toCharArray()
                    override fun getInputType(): Int = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
                }
            setText(value)
            gravity=Gravity.CENTER
        }
        val dialog=AlertDialog.Builder(context, R.style.PreferenceDialogStyle)
            .setView(editTextView)
            .setTitle(title)
            .setNegativeButton(android.R.string.cancel, null)
            .setPositiveButton(android.R.string.ok){_,_->
                value=editTextView.text.toString()
                // The base onClick calls updatePreference, so the row shows the new summary before
                // listeners hear of the change.
                super.onClick(viewDelegate)
                notifyChange()
            }
            .show()
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.BLACK)
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.BLACK)
    }
}
