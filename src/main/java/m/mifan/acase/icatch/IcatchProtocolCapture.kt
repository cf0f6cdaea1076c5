/*
 * Takes a photo through the control client; any exception yields false.
 */
package m.mifan.acase.icatch

internal fun IcatchProtocol.capture(): Boolean {
    return try {
        controlClient.capturePhoto()
    } catch (e: Exception) {
        log("=========safeAsync:$e")
        e.printStackTrace()
        false
    }
}
