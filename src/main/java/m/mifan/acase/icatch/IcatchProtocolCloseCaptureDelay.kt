/*
 * Sets the capture delay to 0; false if the call fails or throws.
 */
package m.mifan.acase.icatch

internal fun IcatchProtocol.closeCaptureDelay(): Boolean {
    var r = false
    try {
        r = propertyClient.setCaptureDelay(0)
    } catch (e: Exception) {
        log("=========safeAsync:$e")
        e.printStackTrace()
    }
    return r
}
