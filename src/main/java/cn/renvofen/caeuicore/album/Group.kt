/*
 * Holds a title, which toString returns as its text.
 */
package cn.renvofen.caeuicore.album

class Group(val title: String) {
    override fun toString(): String {
        return title
    }
}
