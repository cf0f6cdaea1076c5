/*
 * Sets a property through setPropertyValueSync and logs the id, value and result, mapping
 * exceptions to false.
 */
package m.mifan.acase.icatch

/**
 * 设置属性值
 */
internal fun IcatchProtocol.setPropertyValueSafeAsync(id: Int, value: Any): Boolean = try {
    setPropertyValueSync(id, value).apply {
        // apply only adds logging; the Boolean from setPropertyValueSync is still what gets
        // returned.
        log("======finish setPropertyValue:$id = $value ,result:$this")
    }
} catch (e: Exception) {
    log("=========safeAsync:$e")
    e.printStackTrace()
    false
}
