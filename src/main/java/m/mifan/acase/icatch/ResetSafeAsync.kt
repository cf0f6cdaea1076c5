/*
 * Writes 0x01 to the SET_DEFAULT property through propertyClient, returning false if that call
 * throws.
 */
package m.mifan.acase.icatch

/**
 * 重置
 */
internal fun IcatchProtocol.resetSafeAsync(): Boolean = try {
    propertyClient.setPropertyValue(SET_DEFAULT, 0x01)
} catch (e: Exception) {
    log("=========safeAsync:$e")
    e.printStackTrace()
    false
}
