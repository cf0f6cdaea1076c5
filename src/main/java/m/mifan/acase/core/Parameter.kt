/*
 * Describes one settable command with its current value, enabled flag, UI key and type, and
 * selectable key/value options in items.
 */
package m.mifan.acase.core

class Parameter {
    var cmd: String = ""
    var value: String = ""
    var enable: Boolean = true
    var key: String = ""
    var title: String = ""
    var uiKey: String = ""
    var uiType: Int = 0
    var items: List<Item> = emptyList()


    override fun toString(): String {
        return "[cmd=$cmd,value=$value,items=${items.joinToString()}]"
    }

    class Item (val key: String, val value: String)

}
