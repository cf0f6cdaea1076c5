/*
 * Writes the ssid as a string property via propertyClient; any exception is logged and returns
 * false.
 */
package m.mifan.acase.icatch

internal fun IcatchProtocol.setWifiSSID(ssid: String): Boolean = try {
    propertyClient.setStringPropertyValue(CAMERA_ESSID, ssid)
} catch (e: Exception) {
    log("=========safeAsync:$e")
    e.printStackTrace()
    false
}
