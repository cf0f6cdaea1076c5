/*
 * Holds a battery capacity value and a charging flag that defaults to false.
 */
package m.mifan.acase.core

data class BatteryInfo(val capacity: Int, val charge: Boolean = false)
