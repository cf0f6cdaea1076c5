/*
 * Value holder that pairs a version string and a mode value with the device's Chip.
 */
package m.mifan.acase.core

data class DeviceInfo(val version: String, val modeValue: String, val chip: Chip)
