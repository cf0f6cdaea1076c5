/*
 * Starts recording when work is true, otherwise stops; a nonnegative status means success, and
 * exceptions give false.
 */
package m.mifan.acase.icatch

internal fun IcatchProtocol.record(work: Boolean): Boolean {
    var r = false
    try {
        r = if (work) controlClient.startMovieRecord() >= 0 else controlClient.stopMovieRecord() >= 0
    } catch (e: Exception) {
        log("=========safeAsync:$e")
        e.printStackTrace()
    }
    return r
}
