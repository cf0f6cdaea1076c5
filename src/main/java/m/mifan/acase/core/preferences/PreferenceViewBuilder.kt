/*
 * Creates PreferenceView instances for header rows and ordinary item rows.
 */
package m.mifan.acase.core.preferences

import android.content.Context

interface PreferenceViewBuilder {
    fun getHeaderView(context: Context): PreferenceView
    fun getItemView(context: Context): PreferenceView
}
