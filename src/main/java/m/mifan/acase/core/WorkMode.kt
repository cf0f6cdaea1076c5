/*
 * Key/value pair naming one work mode, defaulting to -1 and an empty value.
 */
package m.mifan.acase.core

class WorkMode(val key: Int = -1, val value: String = "") {
    override fun toString(): String {

        return "WorkMode(key=$key,value=$value)"
    }
}
