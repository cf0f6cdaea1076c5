/*
 * Calls controlClient.zoomIn, logging any exception and returning false.
 */
package m.mifan.acase.icatch

internal fun IcatchProtocol.zoomIn(): Boolean = try {
    controlClient.zoomIn()
} catch (e: Exception) {
    log("=========safeAsync:$e")
    e.printStackTrace()
    false
}
