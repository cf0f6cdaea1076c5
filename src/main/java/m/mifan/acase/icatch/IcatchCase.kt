/*
 * Drives an iCatch camera through one IcatchProtocol client and exposes it through the Case
 * interface. Most Case calls go straight to a protocol call, and boolean answers are wrapped in
 * Result objects. The class keeps a cached session view (hasSdcard, currentWorkMode and workMode).
 * Polling (refreshSession, getDeviceWorkState), mode switches (setWorkMode, setWorkModeSync,
 * getParameterList) and camera events arriving in onEventCallback all update that view. bindEvent
 * starts the event handler that delivers those events, and unBindEvent must run before bindEvent
 * can succeed again.
 */
package m.mifan.acase.icatch

import android.content.Context
import android.util.Log
import com.icatchtek.control.customer.ICatchCameraControl
import com.icatchtek.control.customer.ICatchCameraPlayback
import com.icatchtek.pancam.customer.ICatchIPancamControl
import com.icatchtek.pancam.customer.ICatchIPancamPreview
import com.icatchtek.pancam.customer.ICatchIPancamVideoPlayback
import com.icatchtek.reliant.customer.type.ICatchFile
import com.icatchtek.reliant.customer.type.ICatchFrameBuffer
import icatch.SDKEvent
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import m.mifan.acase.R
import m.mifan.acase.core.ActionAutoCaptureStop
import m.mifan.acase.core.ActionLongExposureShotStop
import m.mifan.acase.core.ActionOneShot
import m.mifan.acase.core.ActionStop
import m.mifan.acase.core.BatteryInfo
import m.mifan.acase.core.Case
import m.mifan.acase.core.Chip
import m.mifan.acase.core.DeviceInfo
import m.mifan.acase.core.LiveViewPlayer
import m.mifan.acase.core.PAGE_SIZE
import m.mifan.acase.core.Media
import m.mifan.acase.core.Parameter
import m.mifan.acase.core.Result
import m.mifan.acase.core.WorkMode
import m.mifan.acase.core.WorkState
import m.mifan.acase.core.logD
import m.mifan.acase.core.preferences.Preference
import m.mifan.acase.hisi.player.HisiPlayerDelegate

class IcatchCase : Case(), IcathEventHandler.Callback {
    /**
     * Single protocol client shared by every method here; all camera I/O, property reads and event
     * binding go through it.
     */
    internal val protocol = IcatchProtocol("192.168.1.1")
    /**
     * Non-null only between bindEvent and unBindEvent; its presence is what makes a second
     * bindEvent throw.
     */
    private var eventHandler: IcathEventHandler? = null
    /**
     * One worker thread, so tasks submitted to it run one at a time in submission order.
     */
    val singleThreadPool: ExecutorService = Executors.newSingleThreadExecutor()
    /**
     * Time in epoch milliseconds when the card-full message was last shown; starts at 0, so the
     * first card-full report is always shown.
     */
    var lastShowTime = 0L
    /**
     * Volatile so that a stop requested from one thread is seen by getThumbnail running on
     * another; while true, thumbnails are not fetched at all.
     */
    @Volatile
    var stopLoadImage = false
    /**
     * Cached card presence read by checkSdcard. refreshSession and getDeviceWorkState refresh it
     * from the camera, and the SD insert and remove events set it directly.
     */
    internal var hasSdcard = false
    /**
     * Last mode key confirmed by setWorkMode or set by a successful setWorkModeSync; stays -1
     * until one of them succeeds, and getParameterList does not touch it.
     */
    var workMode = -1
        private set

    override val chip: Chip
        get() = Chip.Icatch

    override val videoPreviewUrl: String
        get() = throw NotImplementedError("An operation is not implemented: Not yet implemented")

    override val workModeList: Array<WorkMode>
        get() = throw NotImplementedError("An operation is not implemented: Not yet implemented")

    override suspend fun getRemainRecordingTime(): Int {
        return protocol.getRemainRecordingTime()
    }

    override suspend fun getBatteryStatus(): Int {
        return protocol.getBatteryStatus()
    }

    override suspend fun connectTo(): DeviceInfo? {
        return if (protocol.connectTo()) {
            DeviceInfo(protocol.getFwVersion(), "", Chip.Icatch)
        } else {
            null
        }
    }

    override fun refreshSession(): Boolean {
        var result = false

        // Runs to its end before the result is read, so a camera that answers reports true.
        runBlocking {
            // A mode of -1 means the camera did not answer, and then no cached state is changed.
            val mode = protocol.currentMode
            if (mode != -1) {
                hasSdcard = protocol.hasSdcard()
                // The WorkMode is replaced only when the key differs, so an existing label for the
                // same key is kept.
                if (currentWorkMode.key != mode) {
                    currentWorkMode = WorkMode(mode, "$mode")
                }
                result = true
            }
        }

        // Besides the result, the session state (hasSdcard, currentWorkMode) is refreshed.
        return result
    }

    override suspend fun isSupportVoiceRes(): Boolean {
        return protocol.isSupportVoiceRes()
    }

    override suspend fun getBatteryInfo(): BatteryInfo {
        throw NotImplementedError("An operation is not implemented: Not yet implemented")
    }

    fun getThumbnail(fileId: Int): ByteArray? {
        // Returns null without any protocol call while loading is stopped, so callers cannot tell
        // a stop from a failed fetch.
        return if (stopLoadImage) {
            null
        } else {
            protocol.getThumbnail(fileId)
        }
    }

    fun getThumbnailRequestCount(): Int {
        return protocol.getThumbnailLoadCount()
    }

    fun getThumbnailBuff(fileId: Int): ICatchFrameBuffer? {
        return protocol.getThumbnailBuff(fileId)
    }

    fun getPreviewClient(): ICatchIPancamPreview {
        return protocol.getPreviewClient()!!
    }

    fun getPvPlayback(): ICatchIPancamVideoPlayback? {
        return protocol.getPvPlayback()
    }

    fun getPlaybackClient(): ICatchCameraPlayback {
        return protocol.getPlaybackClient()!!
    }

    fun getPreviewStreamInfo(): String? {
        return protocol.getStreamInfo()
    }

    fun getCameraControl(): ICatchCameraControl {
        return protocol.getCameraControl()!!
    }

    fun getPvControl(): ICatchIPancamControl? {
        return protocol.getPvControl()
    }

    fun getWhiteBalance(): Int {
        return protocol.getWhiteBalance()
    }

    override suspend fun getCurrentZoomRatio(): Int {
        return protocol.getCurrentZoomRatio()
    }

    override suspend fun getMaxZoomRatio(): Int {
        return protocol.getMaxZoomRatio()
    }

    override suspend fun zoomIn(): Boolean {
        return protocol.zoomIn()
    }

    override suspend fun zoomOut(): Boolean {
        return protocol.zoomOut()
    }

    override suspend fun setDateStamp(type: Int): Result {
        // Each setter here wraps the protocol's success flag with code 0, whether or not the call
        // succeeded.
        return Result(protocol.setDateStamp(type), 0)
    }

    override suspend fun setWhiteBalance(whiteBalance: Int): Result {
        return Result(protocol.setWhiteBalance(whiteBalance), 0)
    }

    override suspend fun setLightFrequency(type: Int): Result {
        return Result(protocol.setLightFrequency(type), 0)
    }

    override suspend fun setBurstNumber(num: Int): Result {
        return Result(protocol.setCurrentBurstNumber(num), 0)
    }

    override suspend fun getBurstNumber(): Int {
        return protocol.getCurrentBurstNumber()
    }

    override suspend fun getCaptureDelayNumber(): Int {
        return protocol.getCaptureDelay()
    }

    override suspend fun setTimeLapseDuration(type: Int): Result {
        return Result(protocol.setTimeLapseDuration(type), 0)
    }

    override suspend fun getCurrentTimeLapseDuration(): Int {
        return protocol.getCurrentTimeLapseDuration()
    }

    override suspend fun getCurrentTimeLapseInterval(): Int {
        return protocol.getCurrentTimeLapseInterval()
    }

    override suspend fun setTimeLapseInterval(type: Int): Result {
        return Result(protocol.setTimeLapseInterval(type), 0)
    }

    override suspend fun setTimeLapseIntervalDefault(): Result {
        return Result(protocol.setTimeLapseIntervalDefault(), 0)
    }

    override suspend fun setRecordVoiceState(state: Boolean): Boolean {
        // The voice recording state is 1 for on and 0 for off.
        return protocol.setPropertyValue(VOICE_REC, if (state) 1 else 0)
    }

    override suspend fun getRecordVoiceState(): Result {
        // A read of -1 is taken as failure and reported as Result(false, -1); any other value
        // comes back as the code of a successful Result.
        val value = protocol.getPropertyValueSync(VOICE_REC)
        if (value == -1) {
            return Result(false, -1)
        }

        return Result(true, value)
    }

    override suspend fun setSlowMotion(value: Int, frame: Int, resolution: Int): Result {
        protocol.setSlowMotion(value, frame, resolution)
        return Result()
    }

    override suspend fun syncTime(): Result {
        return Result(protocol.syncTime(), 0)
    }

    override suspend fun getWorkModelByNet(): WorkMode {
        // Unlike refreshSession, the mode read here is stored as currentWorkMode even when it is
        // -1.
        val mode = protocol.currentMode
        currentWorkMode = WorkMode(mode, "$mode")

        return currentWorkMode
    }

    override fun checkSdcard(): Boolean {
        return hasSdcard
    }

    override suspend fun getDeviceWorkState(): WorkState? {
        // Fixed list attached to every returned WorkState, with only the keys 42 and 3, whatever
        // the camera reports.
        val workModeList = listOf(
            WorkMode(42, "录像"),
            WorkMode(3, "拍照")
        )

        val mode = protocol.currentMode
        if (mode == -1) {
            return null
        } else {
            // Recording is inferred from the elapsed recording time: a time of 0 means not
            // recording, and any positive value means recording.
            val recodingTime = protocol.getRecordingTime()
            val recordRunning = recodingTime > 0
            // Besides building the WorkState, this refreshes the cached hasSdcard and
            // currentWorkMode as a side effect.
            hasSdcard = protocol.hasSdcard()
            val curRes = protocol.getPropertyStringValueSync(VIDEO_SIZE)
            val workState = WorkState("$mode", recordRunning, recodingTime, hasSdcard, curRes)
            Log.d("123->", "getDeviceWorkState mode=$mode  recTime=$recodingTime  hasSdcard=$hasSdcard  curRes=$curRes")
            workState.workModeList = workModeList
            currentWorkMode = WorkMode(mode, "$mode")
            return workState
        }
    }

    override fun getFreeSpaceInImages(): Int {
        return protocol.getFreeSpaceInImages()
    }

    override suspend fun capture(mode: WorkMode, work: Boolean): Boolean {
        return protocol.triggerCapturePhoto()
    }

    override suspend fun record(mode: WorkMode, work: Boolean): Boolean {
        // Waits 500 ms before sending the record command.
        delay(500)
        return protocol.record(work)
    }

    override suspend fun timeLapse(mode: WorkMode, work: Boolean): Boolean {
        return protocol.timeLapse(work)
    }

    override fun isResolutionParameter(name: String): Boolean {
        // Property ids are compared in their decimal string form, because Parameter keys are built
        // with toString on the same ids.
        return (name == VIDEO_SIZE.toString()
                || name == IMAGE_SIZE.toString())
    }

    override suspend fun refreshDeviceWorkState(): WorkState? {
        throw NotImplementedError("An operation is not implemented: Not yet implemented")
    }

    override suspend fun getResolution(mode: String): String {
        // 视频尺寸, 照片尺寸
        val propertyId = if (!isPhotoMode(mode)) {
            VIDEO_SIZE
        } else {
            IMAGE_SIZE
        }

        return protocol.getPropertyStringValueSync(propertyId)
    }

    override fun isPhotoMode(mode: String): Boolean {
        // Exact string match only, so "03" or " 3" is not treated as a photo mode.
        return (mode == 3.toString()
                || mode == 7.toString()
                || mode == 9.toString())
    }

    override suspend fun getGeneralParameterList(mode: String): List<Parameter> =
            withContext(Dispatchers.IO) {
                val arrayList = ArrayList<Parameter>()
                // 频率
                arrayList.add(Parameter().apply {
                    // The power frequency entry is always listed; its current value is the numeric
                    // property value as a string, matched against item keys "0" and "1".
                    value =
                            protocol.getPropertyValueSync(LIGHT_FREQUENCY).toString()
                    this.key = LIGHT_FREQUENCY.toString()
                    title = "电源频率"
                    uiType = 1
                    items = mutableListOf<Parameter.Item>().apply {
                        add(Parameter.Item("0", "50HZ"))
                        add(Parameter.Item("1", "60HZ"))
                    }
                })
                // 时间戳
                if (protocol.isSupport(DATE_STAMP)) {
                    arrayList.add(Parameter().apply {
                        value = protocol.getPropertyValueSync(DATE_STAMP).toString()
                        items = mutableListOf<Parameter.Item>().apply {
                            this.add(Parameter.Item("1", "关闭"))
                            this.add(Parameter.Item("2", "日期"))
                            this.add(Parameter.Item("3", "时间和日期"))
                        }
                        this.key = DATE_STAMP.toString()
                        title = "日期戳记"
                        uiType = 1
                    })
                }
                // 格式化
                arrayList.add(Parameter().apply {
                    this.key = FORMAT.toString()
                    title = "格式化"
                    uiType = 4
                })

                arrayList
            }

    override suspend fun getProfessionParameterList(mode: String): List<Parameter> =
            withContext(Dispatchers.IO) {
                val arrayList = ArrayList<Parameter>()
                // Photo modes list the image size and, if supported, the burst option; every other
                // mode lists only the video size.
                if (isPhotoMode(mode)) {
                    // size
                    arrayList.add(Parameter().apply {
                        value = protocol.getPropertyStringValueSync(IMAGE_SIZE)
                        // Options come from the camera's own value strings, each used both as the
                        // key and as the label.
                        items = protocol.getPropertyStringValuesSync(IMAGE_SIZE)
                            .map {
                                Parameter.Item(it, it)
                            }
                        this.key = IMAGE_SIZE.toString()
                        title = "照片尺寸"
                        uiType = 1
                    })
                    // 连拍
                    if (protocol.isSupport(BURST_PHOTO)) {
                        arrayList.add(Parameter().apply {
                            value = protocol.getPropertyValueSync(BURST_PHOTO)
                                .toString()
                            val titles = arrayOf("关闭", "5连拍", "10连拍", "15连拍")
                            // Labels are paired with the camera's values by position; any value
                            // past the fourth gets an empty label.
                            items = protocol.getPropertyStringValuesSync(BURST_PHOTO)
                                .mapIndexed { index, s ->
                                    Parameter.Item(s, titles.getOrNull(index) ?: "")
                                }
                            this.key = BURST_PHOTO.toString()
                            title = "连拍"
                            uiType = 1
                        })
                    }
                } else {
                    // 视频尺寸
                    arrayList.add(Parameter().apply {
                        value = protocol.getPropertyStringValueSync(VIDEO_SIZE)
                        items = protocol.getPropertyStringValuesSync(VIDEO_SIZE)
                            .map {
                                Parameter.Item(it, it)
                            }
                        this.key = VIDEO_SIZE.toString()
                        title = "视频尺寸"
                        uiType = 1
                    })
                }

                arrayList
            }

    override suspend fun getMediaFiles(type: Int, page: Int): List<Media> {
        val pageCount = PAGE_SIZE
        // Page 0 requests items start+1 through start+pageCount, that is 1 through PAGE_SIZE;
        // every later page returns an empty list without asking the camera.
        val start = page * pageCount
        // 只返回第一页
        return if (page > 0) {
            emptyList()
        } else {
            protocol.getMediaFiles(type, start + 1, start + pageCount)
        }
    }

    override fun getFileCount(): Int {
        return protocol.getFileCount()
    }

    override suspend fun deleteMediaFile(path: String): Boolean {
        return protocol.deleteMediaFile(path)
    }

    override suspend fun deleteMediaFiles(paths: List<String>): Map<String, Boolean> {
        // The whole array goes to the camera in one call; the map it returns is keyed by path with
        // a success flag for each.
        return protocol.deleteMediaFile(paths.toTypedArray())
    }

    override suspend fun setParameterValue(
        mode: String,
        name: String,
        value: String
    ): Result {
        // The name must be a decimal property id, or the call fails without any camera traffic. A
        // numeric value is sent as Int and anything else as the original String, so "2" becomes 2
        // while "2a" stays "2a". The mode argument plays no part.
        val id = name.toIntOrNull() ?: return Result(false)
        val propertyValue = value.toIntOrNull() ?: value
        return Result(protocol.setPropertyValue(id, propertyValue))
    }

    override suspend fun setParameterValue(name: String, value: String): Result {
        val id = name.toIntOrNull() ?: return Result(false)
        val propertyValue = value.toIntOrNull() ?: value
        return Result(protocol.setPropertyValue(id, propertyValue))
    }

    override suspend fun setParameterValueById(id: Int, value: String): Result {
        val propertyValue = value.toIntOrNull() ?: value
        return Result(protocol.setPropertyValue(id, propertyValue))
    }

    override suspend fun getParameterValues(mode: String): MutableMap<String, String> {
        // Only these two properties are read, and each one is skipped if the camera does not
        // report support for it.
        val list = arrayOf(
                EXPOSURE_COMPENSATION,
                WHITE_BALANCE
        )

        // Each entry is keyed by the decimal property id and holds the numeric value as a string.
        return mutableMapOf<String, String>().apply {
            withContext(Dispatchers.IO) {
                for (key in list) {
                    if (protocol.isSupport(key)) {
                        val value = protocol.getPropertyValueSync(key)
                        put("$key", value.toString())
                    }
                }
            }
        }
    }

    override suspend fun getPropertyStringValuesSync(id: Int): List<String> {
        return protocol.getPropertyStringValuesSync(id)
    }

    override suspend fun getPropertyStringValueSync(id: Int): String {
        return protocol.getPropertyStringValueSync(id)
    }

    override suspend fun getCurrentCameraMode(): Int {
        return protocol.getCurrentCameraMode()
    }

    /**
     * Live camera read on every call, unlike the cached workMode and currentWorkMode.
     */
    fun currentWorkMode(): Int = protocol.currentMode

    override suspend fun setWorkMode(mode: WorkMode): Result {
        // Sends the switch command for the requested key and records whether it was accepted; keys
        // other than 42, 3, 7 and 8 fail at once.
        val changed = when (mode.key) {
            42 -> {
                logD("changeMode ICatchCamMode.ICH_CAM_MODE_VIDEO")
                protocol.recodMode()
            }

            3 -> {
                logD("changeMode ICatchCamMode.ICH_CAM_MODE_CAMERA")
                // Coming from key 7, the camera is first switched to video mode and given 300 ms
                // before the capture mode command.
                if (currentWorkMode.key == 7) {
                    protocol.recodMode()
                    delay(300)
                }

                // Video flip is turned off before entering photo or time-lapse still mode when it
                // reads "1".
                if (protocol.getPropertyValueById(VIDEO_FLIP) == "1") {
                    // The outcome of this flip reset is not checked; only the later mode command
                    // decides the changed flag.
                    setParameterValue(VIDEO_FLIP.toString(), "0")
                }
                protocol.captureMode()
            }

            7 -> {
                logD("changeMode ICatchCamMode.ICH_CAM_MODE_TIMELAPSE_STILL")
                // Burst and capture delay must both be closed successfully before the time-lapse
                // still command is sent; if either fails, the switch fails with no mode command.
                val closeFlag1 = protocol.closeBurstNumber(protocol.getCurrentBurstNumber())
                val closeFlag2 = protocol.closeCaptureDelay(protocol.getCaptureDelay())
                if (!(closeFlag1 && closeFlag2)) {
                    false
                } else {
                    if (protocol.getPropertyValueById(VIDEO_FLIP) == "1") {
                        setParameterValue(VIDEO_FLIP.toString(), "0")
                    }
                    protocol.timeLapseImageMode()
                }
            }

            8 -> {
                logD("changeMode ICatchCamMode.ICH_CAM_MODE_TIMELAPSE_VIDEO")
                protocol.timeLapseVideoMode()
            }

            else -> false
        }

        // Waits 800 ms after the command and before failing or verifying, so that the next read
        // sees the camera's mode after the switch.
        delay(800)
        if (!changed) {
            return Result(changed, -1)
        }

        val currentCameraMode = protocol.getCurrentCameraMode()
        logD("changeMode getCurrentCameraMode=$currentCameraMode")
        // The command's success alone is not trusted; the mode read back must match. Key 42
        // accepts camera modes 42, 1 or 17, key 7 accepts 7 or 9, and key 8 accepts 8 or 10. For
        // example, switching 3 to 7 with both closes succeeding and a read-back of 9 counts as
        // success.
        val result = when (mode.key) {
            42 -> (currentCameraMode == 42)
                    || (currentCameraMode == 1)
                    || (currentCameraMode == 17)
            3 -> (currentCameraMode == 3)
            7, 9 ->
                currentCameraMode == 7 || currentCameraMode == 9
            8, 10 ->
                currentCameraMode == 8 || currentCameraMode == 10

            else -> false
        }

        if (result) {
            // Cached state changes only after the read-back check, so a failed switch leaves
            // workMode and currentWorkMode as they were.
            workMode = mode.key
            currentWorkMode = WorkMode(mode.key, mode.value)
            return Result(result, 0)
        } else {
            return Result(false, -1)
        }
    }

    override suspend fun getParameterList(
        mode: String,
        context: Context
    ): List<Preference> {
        if (mode != "-1") {
            // mode.toInt throws on a non-numeric string. When the key differs, currentWorkMode is
            // set before the switch command, and the command's result is not checked.
            if (mode.toInt() != currentWorkMode.key) {
                currentWorkMode = WorkMode(mode.toInt(), mode)
                when (currentWorkMode.key) {
                    42 -> {
                        protocol.recodMode()
                    }
                    3 -> {
                        protocol.captureMode()
                    }
                    7 -> {
                        protocol.timeLapseImageMode()
                    }
                    8 -> {
                        Log.d("123->", "changeMode ICatchCamMode.ICH_CAM_MODE_TIMELAPSE_VIDEO")
                        protocol.timeLapseVideoMode()
                    }
                }
            } else {
                // For an unchanged key, only the time-lapse keys 7 and 8 resend their mode
                // command.
                when (currentWorkMode.key) {
                    7 -> {
                        protocol.timeLapseImageMode()
                    }
                    8 -> {
                        Log.d("123->", "changeMode ICatchCamMode.ICH_CAM_MODE_TIMELAPSE_VIDEO")
                        protocol.timeLapseVideoMode()
                    }
                }
            }
        }

        // Waits 500 ms after any mode command before the preference set is chosen.
        delay(500)

        // The XML is picked from the cached key: 1, 17 and 42 use the video set, 3 uses the image
        // set, and every other key, including 7, 8 or -1, uses the time-lapse set.
        val xmlId = when (currentWorkMode.key) {
            1, 17, 42 ->
                R.raw.hisi_qs_icatch_video_preferences
            3 ->
                R.raw.hisi_qs_icatch_image_preferences
            else ->
                R.raw.hisi_qs_icatch_time_lapse_preferences
        }

        return withContext(Dispatchers.IO) {
            loadParameterList(context, xmlId)
        }
    }

    fun setWorkModeSync(mode: Int): Boolean {
        // Unlike setWorkMode, there is no delay and no read-back check; the cache is updated as
        // soon as changePreviewMode reports success.
        val changed = protocol.changePreviewMode(mode)
        if (changed) {
            workMode = mode
            currentWorkMode = WorkMode(mode, "$mode")
        }
        return changed
    }

    override suspend fun formatSDCard(): Result {
        // Card presence is read live here rather than from the cached hasSdcard, and a missing
        // card fails with code -1 before any format command.
        if (!protocol.hasSdcard()) {
            return Result(false, -1)
        }

        val result = protocol.format()
        return Result(result, 0)
    }

    override suspend fun reset(): Result {
        val result = protocol.reset()
        return Result(result, 0)
    }

    override suspend fun setWifiInfo(
        name: String,
        password: String
    ): Result {
        throw NotImplementedError("An operation is not implemented: Not yet implemented")
    }

    override suspend fun setWifiName(name: String): Result {
        return Result(protocol.setWifiSSID(name), 0)
    }

    override suspend fun setWifiPassword(name: String): Result {
        return Result(protocol.setWifiPassword(name), 0)
    }

    override fun createPlayerDelegate(): LiveViewPlayer.Delegate {
        return HisiPlayerDelegate("liveViewUrl")
    }

    fun download(path: String, save: String): Boolean {
        return protocol.download(path, save)
    }

    fun cancelDownload(): Boolean {
        return protocol.cancelDownload()
    }

    fun parseIcatchFileForPath(path: String): ICatchFile? {
        return protocol.parseIcatchFileForPath(path)
    }

    override fun onEventCallback(event: Int, value: Int) {
        when (event) {
            SDKEvent.EVENT_SDCARD_INSERT -> {
                hasSdcard = true
                setShowMessage(R.string.pref_sdcard_insert)
            }
            SDKEvent.EVENT_SDCARD_REMOVED -> {
                hasSdcard = false
                setShowMessage(R.string.pref_sdcard_removed)
            }
            SDKEvent.EVENT_CAPTURE_COMPLETED -> {
                // In time-lapse still mode a capture completion is reported with its own shutter
                // result; in photo mode the result depends on burst, delay and long exposure.
                if (currentWorkMode.key == 7) {
                    setShutterResult(
                        ActionOneShot,
                        true,
                        true,
                        true,
                        currentWorkMode.value
                    )
                } else if (currentWorkMode.key == 3) {
                    // The checks run in a fixed priority order: burst with delay, burst alone,
                    // delay alone, long exposure, then a plain shot. For example, burst 5 with
                    // delay 0 ends through burstPhotoEnd, and burst 1 with delay 0 and long
                    // exposure 2 reports ActionLongExposureShotStop.
                    val burstNumber = protocol.getCurrentBurstNumber()
                    val captureDelay = protocol.getCaptureDelay()
                    // A long exposure value that does not parse as an Int counts as 0, meaning no
                    // long exposure.
                    val propertyValue =
                        protocol.getPropertyValueById(LONG_EXPOSURE).toIntOrNull() ?: 0

                    if (burstNumber > 1 && captureDelay > 0) {
                        delayBurstPhotoEnd()
                        setShutterResult(true, true, false, currentWorkMode.value)
                    } else if (burstNumber > 1) {
                        burstPhotoEnd()
                        setShutterResult(true, true, false, currentWorkMode.value)
                    } else if (captureDelay > 0) {
                        delayPhotoEnd()
                        setShutterResult(true, true, false, currentWorkMode.value)
                    } else if (propertyValue > 0) {
                        setShutterResult(ActionLongExposureShotStop, true, true, false, currentWorkMode.value)
                    } else {
                        setShutterResult(ActionOneShot, true, true, false, currentWorkMode.value)
                    }
                }

                // Shown for every capture completion, whatever the current mode.
                setShowMessage(R.string.success_photo)
            }
            SDKEvent.EVENT_SD_CARD_FULL -> {
                // The card-full message is throttled, but onSDCardFull runs on every full-card
                // event.
                showSDCardFullMsg()
                onSDCardFull()
            }
            SDKEvent.EVENT_BURST_NUM_CHANGE -> {
                setShowMessage(R.string.pref_res_shoot)
            }
            SDKEvent.EVENT_VIDEO_OFF -> {
                Log.d("123->", "SDKEvent.EVENT_VIDEO_OFF")
                logD("onEventCallback  SDKEvent.EVENT_VIDEO_OFF  currentWorkMode=${currentWorkMode.key}")
                // A video stop with no recording time left is taken as the card being full; -1 is
                // a failed read, not a full card.
                if (protocol.getSpaceRecordingTime() == 0) {
                    showSDCardFullMsg()
                }

                // A shutter stop is reported only for keys 42, 17, 1, 8 and 10; in other modes the
                // event only checks the card.
                if (currentWorkMode.key == 42 || currentWorkMode.key == 17
                    || currentWorkMode.key == 1 || currentWorkMode.key == 8 || currentWorkMode.key == 10
                ) {
                    logD("onEventCallback  SDKEvent.EVENT_VIDEO_OFF  setShutterResult")
                    setShutterResult(
                        ActionStop,
                        false,
                        true,
                        false,
                        currentWorkMode.value
                    )
                }
            }
            SDKEvent.EVENT_TIME_LAPSE_STOP -> {
                Log.d("123->", "EVENT_TIME_LAPSE_STOP")
                // Time-lapse still modes judge a full card by remaining image space, other modes
                // by remaining recording time (-1 is a failed read, not a full card).
                if (currentWorkMode.key == 7 || currentWorkMode.key == 9) {
                    if (protocol.getFreeSpaceInImages() == 0) {
                        showSDCardFullMsg()
                    }
                } else if (protocol.getSpaceRecordingTime() == 0) {
                    showSDCardFullMsg()
                }

                // Time-lapse still keys 7 and 9 report an auto-capture stop, and every other mode
                // reports ActionStop.
                if (currentWorkMode.key == 7 || currentWorkMode.key == 9) {
                    setShutterResult(
                        ActionAutoCaptureStop,
                        true,
                        true,
                        false,
                        currentWorkMode.value
                    )
                } else if (currentWorkMode.key == 8 || currentWorkMode.key == 10) {
                    setShutterResult(
                        ActionStop,
                        false,
                        true,
                        false,
                        currentWorkMode.value
                    )
                } else {
                    setShutterResult(
                        ActionStop,
                        false,
                        true,
                        false,
                        currentWorkMode.value
                    )
                }
            }
        }
    }

    private fun showSDCardFullMsg() {
        // Shows the message at most once per 3000 ms window. If it was last shown at t=10000, a
        // call at t=13000 is dropped, because the gap of 3000 is not greater than 3000, while a
        // call at t=13001 shows it.
        if (System.currentTimeMillis() - lastShowTime > 3000) {
            lastShowTime = System.currentTimeMillis()
            setShowMessage(R.string.pref_sdcard_full)
        }
    }

    override fun workModeToShutterMode(mode: String): Int {
        // The mode string is used directly as the shutter mode and must be numeric, or toInt
        // throws.
        return mode.toInt()
    }

    override val rtspPreviewUrl: String
        get() = ""

    override fun getPropertyValueById(id: Int): String {
        return protocol.getPropertyValueById(id)
    }

    override fun bindEvent(event: Event) {
        // The base binding runs before the handler check, and then the handler starts on the
        // protocol's camera control with this object as its callback.
        super.bindEvent(event)
        if (eventHandler == null) {
            eventHandler = IcathEventHandler(this).apply {
                run(protocol.getCameraControl())
            }
        } else {
            // A second bind without an unBindEvent in between throws.
            throw IllegalStateException("bindEvent failed!")
        }
    }

    override fun unBindEvent() {
        super.unBindEvent()
        // Clearing the handler after release is what lets a later bindEvent succeed.
        eventHandler?.release()
        eventHandler = null
    }

    override fun release() {
        // Only the protocol client is released here; an event handler, if any, is released by
        // unBindEvent.
        protocol.release()
    }
}
