package m.mifan.acase.icatch

internal fun IcatchProtocol.syncTime(time: String, zone: String): Boolean = try {
    val timeSet = setPropertyValueSync(CAMERA_DATE, time)
    // Runs only if the time write did not throw; both writes must succeed.
    setPropertyValueSync(CAMERA_DATE_TIMEZONE, zone) && timeSet
} catch (e: Exception) {
    log("=========safeAsync:$e")
    e.printStackTrace()
    false
}
