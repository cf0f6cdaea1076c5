package m.mifan.acase.hisi

/**
 * Holds a device mode and working flags; emrWorking defaults to false.
 */
class DeviceState(
    val mode: String,
    val working: Boolean,
    val emrWorking:Boolean = false)
