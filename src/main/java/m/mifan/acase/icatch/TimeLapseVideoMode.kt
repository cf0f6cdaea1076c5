/*
 * Switches the preview mode on controlClient, turning any thrown exception into a logged false.
 */
package m.mifan.acase.icatch

internal fun IcatchProtocol.timeLapseVideoMode(): Boolean = try {
    // 4: time-lapse video preview mode
    controlClient.changePreviewMode(4)
} catch (e: Exception) {
    log("=========safeAsync:$e")
    e.printStackTrace()
    false
}
