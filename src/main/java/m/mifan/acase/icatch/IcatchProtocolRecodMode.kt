/*
 * Switches preview mode to 2, returning the client's result or false on exception.
 */
package m.mifan.acase.icatch

internal fun IcatchProtocol.recodMode(): Boolean {
    return try {
        controlClient.changePreviewMode(2)
    } catch (e: Exception) {
        log("=========safeAsync:$e")
        e.printStackTrace()
        false
    }
}
