package m.mifan.acase.icatch

internal fun IcatchProtocol.syncTime(time: String, zone: String): Boolean = try {
    // 20497: camera date/time property, 55358: camera time zone property
    setPropertyValueSync(20497, time)
    // Runs only if the time write did not throw; the result returned is this zone write's.
    setPropertyValueSync(55358, zone)
} catch (e: Exception) {
    log("=========safeAsync:$e")
    e.printStackTrace()
    false
}
