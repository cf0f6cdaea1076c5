/*
 * Resolves the path to a camera file and deletes it; a null parse or an exception returns false.
 */
package m.mifan.acase.icatch

internal fun IcatchProtocol.deleteMediaFile(file: String): Boolean {
    var r = false
    try {
        r = parseIcatchFileForPath(file).let { it != null && playbackClient.deleteFile(it) }
    } catch (e: Exception) {
        log("=========safeAsync:$e")
        e.printStackTrace()
    }
    return r
}
