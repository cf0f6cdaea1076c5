/*
 * A Preference with an empty key and, by default, an empty title.
 */
package m.mifan.acase.core.preferences

class EmptyPreference(title:String=""):Preference(title,"")
