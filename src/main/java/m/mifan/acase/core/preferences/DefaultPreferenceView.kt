/*
 * A PreferenceView that is itself the View and shows a ListPreference's choices in a single-choice
 * dialog.
 */
package m.mifan.acase.core.preferences

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import androidx.appcompat.app.AlertDialog

@SuppressLint("ViewConstructor")
class DefaultPreferenceView(context: Context):View(context),PreferenceView {
    private lateinit var preference: Preference

    override fun updatePreference(preference: Preference) {
        this.preference=preference
    }

    override val view: View get() = this

    override fun showDialog() {
      TODO("Not yet implemented")
    }
    /**
     * Needs updatePreference to have bound a ListPreference first, or the lateinit read or the
     * cast throws. index preselects a row. Picking a row stores that entry's value, rebinds,
     * notifies listeners and closes the dialog.
     */
    fun showDialog(items: Array<String>, index:Int){
        val preference=preference as ListPreference
        AlertDialog.Builder(context)
            .setTitle(preference.title)
            .setNegativeButton(android.R.string.cancel, null)
            .setSingleChoiceItems(items, index) { di, i ->
                preference.entryValue=preference.entries[i].value
                updatePreference(preference)
                preference.notifyChange()
                di.cancel()
            }
           .show()
    }
}
