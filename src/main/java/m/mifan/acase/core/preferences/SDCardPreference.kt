/*
 * Dialog preference with no own logic; passes msg, title, key upward.
 */
package m.mifan.acase.core.preferences

class SDCardPreference(title: String,
                       msg: String,
                       key: String) : DialogPreference(msg, title, key) {
}
