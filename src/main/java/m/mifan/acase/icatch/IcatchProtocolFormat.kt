/*
 * Formats camera storage; a negative status code or an exception yields false.
 */
package m.mifan.acase.icatch

internal fun IcatchProtocol.format(): Boolean {
    var r = false
    try {
        r = controlClient.formatStorage() >= 0
    } catch (e: Exception) {
        log("=========safeAsync:$e")
        e.printStackTrace()
    }
    return r
}
