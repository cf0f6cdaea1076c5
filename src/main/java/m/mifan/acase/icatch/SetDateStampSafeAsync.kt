/*
 * Forwards the date-stamp type to propertyClient.setDateStamp; any exception is logged, printed
 * and reported as false.
 */
package m.mifan.acase.icatch

/**
 * 设置日期水印
 */
internal fun IcatchProtocol.setDateStampSafeAsync(type: Int): Boolean = try {
    propertyClient.setDateStamp(type)
} catch (e: Exception) {
    log("=========safeAsync:$e")
    e.printStackTrace()
    false
}
