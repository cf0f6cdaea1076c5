package m.mifan.acase.icatch

/**
 * Returns false instead of throwing when the property write raises any Exception, so callers only
 * see success or failure.
 */
internal fun IcatchProtocol.setWifiPassword(password: String): Boolean = try {
    // 55357: camera property holding the Wi-Fi password
    propertyClient.setStringPropertyValue(55357, password)
} catch (e: Exception) {
    log("=========safeAsync:$e")
    e.printStackTrace()
    false
}
