/*
 * Forwards the given type to propertyClient.setLightFrequency and returns its result, or false
 * after logging an exception.
 */
package m.mifan.acase.icatch

/**
 * 设置抗频闪
 */
internal fun IcatchProtocol.setLightFrequencySafeAsync(type: Int): Boolean = try {
    propertyClient.setLightFrequency(type)
} catch (e: Exception) {
    log("=========safeAsync:$e")
    e.printStackTrace()
    false
}
