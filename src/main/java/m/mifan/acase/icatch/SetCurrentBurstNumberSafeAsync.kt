/*
 * Passes the burst count to propertyClient.setBurstNumber, logging and returning false on any
 * exception.
 */
package m.mifan.acase.icatch

/**
 * 设置连拍数量
 */
internal fun IcatchProtocol.setCurrentBurstNumberSafeAsync(num: Int): Boolean = try {
    propertyClient.setBurstNumber(num)
} catch (e: Exception) {
    log("=========safeAsync:$e")
    e.printStackTrace()
    false
}
