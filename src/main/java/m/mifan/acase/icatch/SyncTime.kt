package m.mifan.acase.icatch

internal fun IcatchProtocol.syncTime(time: String, zone: String): Boolean = try {
    // 20497: camera date/time property, 55358: camera time zone property
    val timeSet = setPropertyValueSync(20497, time)
    // Runs only if the time write did not throw; both writes must succeed.
    setPropertyValueSync(55358, zone) && timeSet
} catch (e: Exception) {
    log("=========safeAsync:$e")
    e.printStackTrace()
    false
}
