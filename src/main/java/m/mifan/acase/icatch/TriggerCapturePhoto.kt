/*
 * Triggers a photo capture on controlClient; any exception returns false after logging.
 */
package m.mifan.acase.icatch

internal fun IcatchProtocol.triggerCapturePhoto(): Boolean = try {
    controlClient.triggerCapturePhoto()
} catch (e: Exception) {
    log("=========safeAsync:$e")
    e.printStackTrace()
    false
}
