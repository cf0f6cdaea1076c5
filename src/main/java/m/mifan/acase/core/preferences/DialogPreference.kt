/*
 * A preference that shows msg in a confirmation dialog and notifies its listener only when OK is
 * pressed.
 */
package m.mifan.acase.core.preferences

import android.graphics.Color
import androidx.appcompat.app.AlertDialog
import m.mifan.acase.R

open class DialogPreference (private val msg:String,title:String, key:String):Preference(title,key){

    override fun onClick(viewDelegate: PreferenceView) {
        // Clicks are ignored between beginSetting and completeSetting.
        if (setting) return
        val dialog=AlertDialog.Builder(viewDelegate.view.context, R.style.PreferenceDialogStyle)
            .setTitle(title)
            .setMessage(msg)
            .setNegativeButton(android.R.string.cancel, null)
            .setPositiveButton(android.R.string.ok){_,_->notifyChange()}
            .show()
        // The buttons are looked up after show(), because the dialog creates them at that point.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.BLACK)
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.BLACK)
    }

    override val setValue: String get()="" //always empty
}
