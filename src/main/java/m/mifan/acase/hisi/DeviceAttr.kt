package m.mifan.acase.hisi

/**
 * Holds a device's model and version strings, fixed at construction.
 */
class DeviceAttr(val model: String,val version:String)
