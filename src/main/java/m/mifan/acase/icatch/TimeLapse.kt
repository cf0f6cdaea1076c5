/*
 * Starts time-lapse on controlClient when work is true and stops it otherwise; any exception is
 * logged and returns false.
 */
package m.mifan.acase.icatch

internal fun IcatchProtocol.timeLapse(work: Boolean): Boolean = try {
    if (work) {
        log("123-> startTimeLapse()")
        controlClient.startTimeLapse()
    } else {
        log("123-> stopTimeLapse()")
        controlClient.stopTimeLapse()
    }
} catch (e: Exception) {
    log("=========safeAsync:$e")
    e.printStackTrace()
    false
}
