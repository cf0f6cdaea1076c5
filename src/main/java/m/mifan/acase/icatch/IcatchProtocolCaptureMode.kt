/*
 * Switches preview mode to 1, returning the client's result or false on exception.
 */
package m.mifan.acase.icatch

import m.mifan.acase.core.logD

internal fun IcatchProtocol.captureMode(): Boolean {
    return try {
        logD("1 captureMode ICatchCamMode.ICH_CAM_MODE_CAMERA")
        // The logs label mode 1 as camera mode.
        val r = controlClient.changePreviewMode(1)
        logD("2 captureMode ICatchCamMode.ICH_CAM_MODE_CAMERA  r=$r")
        r
    } catch (e: Exception) {
        log("=========safeAsync:$e")
        e.printStackTrace()
        false
    }
}
