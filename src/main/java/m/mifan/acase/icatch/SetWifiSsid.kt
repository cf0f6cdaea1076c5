package m.mifan.acase.icatch

/**
 * Any Exception from the SSID write is logged and turned into false rather than propagated.
 */
internal fun IcatchProtocol.setWifiSSID(ssid: String): Boolean = try {
    // 55356: camera property holding the Wi-Fi SSID
    propertyClient.setStringPropertyValue(55356, ssid)
} catch (e: Exception) {
    log("=========safeAsync:$e")
    e.printStackTrace()
    false
}
