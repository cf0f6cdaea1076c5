package m.mifan.acase.core

import android.content.Context
import m.mifan.acase.core.preferences.Preference

class EmptyCase : Case() {
    /**
     * Chip.None means setCaseInstance(Chip.None) returns early while this case is active.
     */
    override val chip: Chip
        get() = Chip.None

    /**
     * No connection exists, so no DeviceInfo is produced.
     */
    override suspend fun connectTo(): DeviceInfo? {
        return null
    }

    override suspend fun refreshDeviceWorkState(): WorkState? {
        return null
    }

    override val rtspPreviewUrl: String get() {
        return ""
    }

    override val videoPreviewUrl: String get() {
        return ""
    }

    /**
     * An empty array, so any loop over the work modes runs zero times.
     */
    override val workModeList: Array<WorkMode> get() {
        return emptyArray()
    }

    /**
     * Returns false for any mode string, so no mode is treated as a photo mode.
     */
    override fun isPhotoMode(mode: String): Boolean {
        return false
    }

    override suspend fun syncTime(): Result {
        return Result()
    }

    /**
     * capture, record and timeLapse all return false, whatever the mode or work flag.
     */
    override suspend fun capture(mode: WorkMode, work: Boolean): Boolean {
        return false
    }

    override suspend fun record(mode: WorkMode, work: Boolean): Boolean {
        return false
    }

    override suspend fun getMediaFiles(type: Int, page: Int): List<Media> {
        // No device, so no files.
        return emptyList()
    }

    override suspend fun getGeneralParameterList(mode: String): List<Parameter> {
        return emptyList()
    }

    override suspend fun getProfessionParameterList(mode: String): List<Parameter> {
        return emptyList()
    }

    override suspend fun deleteMediaFile(path: String): Boolean {
        return false
    }

    /**
     * An empty map gives no entry for any requested path, not even false, so a lookup by path
     * yields null.
     */
    override suspend fun deleteMediaFiles(paths: List<String>): Map<String, Boolean> {
        return emptyMap()
    }

    /**
     * There is no player delegate without a device.
     */
    override fun createPlayerDelegate(): LiveViewPlayer.Delegate? {
        return null
    }

    override suspend fun setParameterValue(mode: String, name: String, value: String): Result {
        return Result()
    }

    override suspend fun setParameterValue(name: String, value: String): Result {
        return Result()
    }

    override suspend fun getParameterValues(mode: String): Map<String, String> {
        return emptyMap()
    }

    override suspend fun setWorkMode(mode: WorkMode): Result {
        return Result()
    }

    /**
     * The context argument is ignored.
     */
    override suspend fun getParameterList(mode: String, context: Context): List<Preference> {
        return emptyList()
    }

    override suspend fun formatSDCard(): Result {
        return Result()
    }

    override fun checkSdcard(): Boolean {
        return false
    }

    override suspend fun getResolution(mode: String): String {
        return ""
    }

    override suspend fun reset(): Result {
        return Result()
    }

    override fun isResolutionParameter(name: String): Boolean {
        return false
    }

    override suspend fun setWifiInfo(name: String, password: String): Result {
        return Result()
    }

    override suspend fun setWifiName(name: String): Result {
        return Result()
    }

    override suspend fun setWifiPassword(name: String): Result {
        return Result()
    }

    /**
     * The result is -1, which differs from BATTERY_EMPTY (0).
     */
    override suspend fun getBatteryStatus(): Int {
        return BATTERY_UNAVAILABLE
    }

    /**
     * This does nothing. CaseManager calls release on the outgoing case before a swap, and this
     * shared instance can be reused after that.
     */
    override fun release() {
    }

    override suspend fun getBatteryInfo(): BatteryInfo? {
        return null
    }

    override suspend fun setWhiteBalance(type: Int): Result {
        return Result()
    }

    override suspend fun setLightFrequency(type: Int): Result {
        return Result()
    }

    override suspend fun setDateStamp(type: Int): Result {
        return Result()
    }

    override suspend fun setBurstNumber(num: Int): Result {
        return Result()
    }

    /**
     * Returns an empty list for any property id.
     */
    override suspend fun getPropertyStringValuesSync(id: Int): List<String> {
        return emptyList()
    }

    override suspend fun setTimeLapseDuration(type: Int): Result {
        return Result()
    }

    override suspend fun setTimeLapseInterval(type: Int): Result {
        return Result()
    }

    /**
     * Built with -1 and an empty string, so the return stays non-null.
     */
    override suspend fun getWorkModelByNet(): WorkMode {
        return WorkMode(-1, "")
    }

    override suspend fun timeLapse(mode: WorkMode, work: Boolean): Boolean {
        return false
    }

    override suspend fun getDeviceWorkState(): WorkState? {
        return null
    }

    override suspend fun setParameterValueById(id: Int, value: String): Result {
        return Result()
    }

    override suspend fun setRecordVoiceState(state: Boolean): Boolean {
        return false
    }

    override suspend fun getRecordVoiceState(): Result {
        return Result()
    }

    override suspend fun setSlowMotion(value: Int, frame: Int, resolution: Int): Result {
        return Result()
    }

    override suspend fun getCurrentTimeLapseDuration(): Int {
        return -1
    }

    override suspend fun getCurrentTimeLapseInterval(): Int {
        return -1
    }

    /**
     * -1 has the same value as CASE_MODE_NONE.
     */
    override suspend fun getCurrentCameraMode(): Int {
        return -1
    }

    override suspend fun getPropertyStringValueSync(id: Int): String {
        return ""
    }

    override suspend fun setTimeLapseIntervalDefault(): Result {
        return Result()
    }

    override suspend fun getBurstNumber(): Int {
        return -1
    }

    override suspend fun getCaptureDelayNumber(): Int {
        return -1
    }

    override suspend fun isSupportVoiceRes(): Boolean {
        return false
    }

    /**
     * The zoom ratio getters return -1, and zoomIn and zoomOut return false.
     */
    override suspend fun getCurrentZoomRatio(): Int {
        return -1
    }

    override suspend fun getMaxZoomRatio(): Int {
        return -1
    }

    override suspend fun zoomIn(): Boolean {
        return false
    }

    override suspend fun zoomOut(): Boolean {
        return false
    }

    /**
     * Like the other numeric getters here, this returns -1.
     */
    override suspend fun getRemainRecordingTime(): Int {
        return -1
    }
}
