/*
 * Passes the white-balance value to propertyClient.setWhiteBalance; only Exception subclasses are
 * caught, logged and turned into false.
 */
package m.mifan.acase.icatch

/**
 * 设置白平衡
 */
internal fun IcatchProtocol.setWhiteBalanceSafeAsync(whiteBalance: Int): Boolean = try {
    propertyClient.setWhiteBalance(whiteBalance)
} catch (e: Exception) {
    log("=========safeAsync:$e")
    e.printStackTrace()
    false
}
