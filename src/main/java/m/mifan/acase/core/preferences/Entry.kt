/*
 * Pairs a displayed name with the stored value that ListPreference matches.
 */
package m.mifan.acase.core.preferences

data class Entry( var name: String,val value: String)
