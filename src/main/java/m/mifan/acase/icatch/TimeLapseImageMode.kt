package m.mifan.acase.icatch

/**
 * Switches preview to mode 3; any thrown Exception is logged and returns false.
 */
internal fun IcatchProtocol.timeLapseImageMode(): Boolean = try {
    // 3: time-lapse still image preview mode
    controlClient.changePreviewMode(3)
} catch (e: Exception) {
    log("=========safeAsync:$e")
    e.printStackTrace()
    false
}
