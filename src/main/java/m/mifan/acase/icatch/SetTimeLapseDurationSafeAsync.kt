/*
 * Forwards the type to propertyClient.setTimeLapseDuration, returning its result or false once an
 * exception is logged.
 */
package m.mifan.acase.icatch

/**
 * 设置定时拍周期
 */
internal fun IcatchProtocol.setTimeLapseDurationSafeAsync(type: Int): Boolean = try {
    propertyClient.setTimeLapseDuration(type)
} catch (e: Exception) {
    log("=========safeAsync:$e")
    e.printStackTrace()
    false
}
