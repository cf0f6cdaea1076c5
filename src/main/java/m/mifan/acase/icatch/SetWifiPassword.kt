/*
 * Writes the password as a string property via propertyClient, returning false after logging any
 * exception.
 */
package m.mifan.acase.icatch

internal fun IcatchProtocol.setWifiPassword(password: String): Boolean = try {
    propertyClient.setStringPropertyValue(CAMERA_PASSWORD, password)
} catch (e: Exception) {
    log("=========safeAsync:$e")
    e.printStackTrace()
    false
}
