/*
 * Has an empty key; PreferenceAdapter gives it view type 1 and a header view.
 */
package m.mifan.acase.core.preferences

class HeaderPreference(title: String):Preference(title ,"")
