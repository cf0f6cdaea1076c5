/*
 * Calls zoomOut on the protocol's control client on the caller's thread, and logs any exception
 * and returns false instead.
 */
package m.mifan.acase.icatch

/**
 * 安全调用 zoomOut，出现异常时记录日志并返回 false
 */
class ZoomOutSafeAsync(private val protocol: IcatchProtocol) {

    operator fun invoke(): Boolean {
        return try {
            protocol.controlClient.zoomOut()
        } catch (e: Exception) {
            protocol.log("=========safeAsync:$e")
            e.printStackTrace()
            false
        }
    }

}
