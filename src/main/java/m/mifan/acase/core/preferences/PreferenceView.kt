/*
 * Contract for a preference row: its View, a dialog, and refresh.
 */
package m.mifan.acase.core.preferences

import android.view.View

interface PreferenceView {
    fun showDialog()
    val view: View
    fun updatePreference(preference: Preference)
}
