/*
 * Sends type and num together to the NEW_SLOW_MOTION property in one call; a thrown exception
 * yields false.
 */
package m.mifan.acase.icatch

/**
 * 设置慢动作
 */
internal fun IcatchProtocol.setSlowMotionSafeAsync(type: Int, num: Int): Boolean = try {
    propertyClient.setPropertyValue(NEW_SLOW_MOTION, type, num)
} catch (e: Exception) {
    log("=========safeAsync:$e")
    e.printStackTrace()
    false
}
