/*
 * Abstract base for a camera device driver: subclasses implement the suspend commands for
 * connection, modes, capture, parameters, media and Wi-Fi, and report outcomes through the
 * protected helpers here. Those helpers forward to one bound Event listener, and until bindEvent
 * is called or after unBindEvent, every notification is dropped by the safe call. currentWorkMode
 * is kept here, starting at a placeholder and updated by syncCurrentWorkMode. Mode strings are
 * mapped to numeric keys by overridable hooks that return -1 by default.
 */
package m.mifan.acase.core

import android.content.Context

import m.mifan.acase.core.preferences.Preference

abstract class Case {
    /**
     * Holds at most one listener; binding again replaces the previous one.
     */
    private var caseEvent: Event? = null


    /**
     * Placeholder with key -1 and an empty value until a subclass syncs it; anyone can read it,
     * only subclasses can write it.
     */
    var currentWorkMode= WorkMode(-1,"")
        protected set

    /**
     * Looks the value up in workModeList; if nothing matches, currentWorkMode stays as it was, and
     * if several entries match, the first one wins.
     */
    protected fun syncCurrentWorkMode(modeValue:String){
        workModeList.find { it.value ==modeValue }?.let {
            currentWorkMode =it
        }
    }

    /**
     * Sets the mode directly, without checking that it appears in workModeList.
     */
    protected fun syncCurrentWorkMode(mode: WorkMode){
        currentWorkMode =mode
    }

    open fun bindEvent(event: Event) {
        caseEvent = event
    }

    open fun unBindEvent() {
        caseEvent = null
    }

    protected fun setShutterResult(isCapture: Boolean, result: ShutterResult) {
        caseEvent?.onShutterResult(result)
    }

    protected fun setShowMessage(resId: Int) {
        caseEvent?.onShowMessage(resId)
    }

    protected fun onSDCardFull() {
        caseEvent?.onSDCardFull()
    }

    protected fun burstPhotoEnd() {
        caseEvent?.onBurstPhotoEnd()
    }

    protected fun delayBurstPhotoEnd() {
        caseEvent?.onDelayBurstPhotoEnd()
    }

    protected fun delayPhotoEnd() {
        caseEvent?.onDelayPhotoEnd()
    }

    /**
     * Action is fixed at 0 and errorCode keeps its default of -1; modeKey comes from
     * workModeToShutterMode, which gives -1 unless a subclass overrides it.
     */
    protected fun setShutterResult(
        isCapture :Boolean,
        success: Boolean,
        work: Boolean,
        mode: String,
        value: Int = -1
    ) {
        caseEvent?.onShutterResult(
            ShutterResult(
                action =0,
                success = success,
                work = work,
                modeKey = workModeToShutterMode(mode),
                value = value,
            )
        )

    }

    /**
     * Same as the overload above, except that the caller supplies the action.
     */
    protected fun setShutterResult(
        action:Int,
        isCapture :Boolean,
        success: Boolean,
        work: Boolean,
        mode: String,
        value: Int = -1
    ) {
        caseEvent?.onShutterResult(
            ShutterResult(
                action =action,
                success = success,
                work = work,
                modeKey = workModeToShutterMode(mode),
                value = value,
            )
        )

    }

    fun setShutterResult(result :ShutterResult){
        caseEvent?.onShutterResult(result)
    }


    /**
     * value and errorCode default to -1; msg can be set after construction and is not included in
     * toString.
     */
    class ShutterResult(val action:Int,val success: Boolean,val modeKey:Int, val work: Boolean,val value :Int=-1
        ,val errorCode:Int=-1
    ) {
        var msg =""

        override fun toString(): String {
            return "ShutterResult[action=$action,success=$success,mode=$modeKey]"
        }
    }

    /**
     * The action comes from getShutterAction. For example, a video mode key with work true gives
     * ActionStart, and with work false gives ActionStop.
     */
    fun setShutterResult(modeKey:Int,work: Boolean,success:Boolean){
        setShutterResult(ShutterResult(
            action =getShutterAction(modeKey, work),
            success =success,
            modeKey = modeKey,
            work =work
        ))
    }

    /**
     * The mode string is first turned into a key by workModeToCaseMode. With the default hook that
     * key is -1, so getShutterAction falls to its else branch and the action is ActionStop.
     */
    fun setShutterResult(modeValue:String,work: Boolean,success:Boolean){
        val modeKey = workModeToCaseMode(modeValue)
        setShutterResult(ShutterResult(
            action =getShutterAction(modeKey, work),
            success =success,
            modeKey = modeKey,
            work =work
        ))
    }

    /**
     * Maps a case mode key and the work flag to a shutter action; an unknown key gives ActionStop.
     */
    fun getShutterAction(modeKey: Int, work: Boolean): Int {
        return when (modeKey) {
            CASE_MODE_VIDEO, CASE_MODE_VIDEO_SLOW, CASE_MODE_VIDEO_LOOP, CASE_MODE_VIDEO_TIMELAPSE ->
                if (work) ActionStart else ActionStop
            // Single-shot photo modes ignore the work flag; only the video and auto-capture kinds
            // use it to choose between start and stop.
            CASE_MODE_PHOTO, CASE_MODE_PHOTO_BLURT -> ActionOneShot
            CASE_MODE_PHOTO_TIMER -> ActionOneShotTimer
            CASE_MODE_PHOTO_AUTO -> if (work) ActionAutoCaptureStart else ActionAutoCaptureStop
            else -> ActionStop
        }
    }

    /**
     * Public, so code outside subclasses can also push resolution changes to the listener.
     */
    fun resolutionChange(new: String, mode: Int) {
        caseEvent?.onResolutionChange(new, mode)
    }

    /**
     * Open so a subclass can intercept battery updates before, or instead of, forwarding them.
     */
    open fun setBatteryLevel(level: Int) {
        caseEvent?.onBatteryLevelChange(level)
    }

    /* common interface */
    abstract fun checkSdcard(): Boolean
    abstract fun createPlayerDelegate(): LiveViewPlayer.Delegate?
    abstract val videoPreviewUrl: String?
    abstract val rtspPreviewUrl: String
    abstract suspend fun connectTo(): DeviceInfo?

    abstract suspend fun getWorkModelByNet(): WorkMode?
    abstract fun isPhotoMode(mode: String): Boolean
    /**
     * Searched by syncCurrentWorkMode(String), so the order of its entries decides which one wins
     * when values repeat.
     */
    abstract val workModeList: Array<WorkMode>
    abstract suspend fun setWorkMode(mode: WorkMode): Result
    abstract val chip: Chip
    abstract suspend fun capture(mode: WorkMode, work: Boolean): Boolean
    abstract suspend fun deleteMediaFile( path: String): Boolean
    abstract suspend fun  deleteMediaFiles(paths: List<String>): Map<String, Boolean>
    abstract suspend fun isSupportVoiceRes(): Boolean
    abstract suspend fun getRecordVoiceState(): Result
    abstract suspend fun setRecordVoiceState(state: Boolean): Boolean
    abstract suspend fun record(mode: WorkMode, work: Boolean): Boolean
    abstract suspend fun timeLapse(mode: WorkMode, work: Boolean): Boolean
    abstract suspend fun zoomIn(): Boolean
    abstract suspend fun zoomOut(): Boolean
    abstract suspend fun getCurrentZoomRatio(): Int
    abstract suspend fun getMaxZoomRatio(): Int
    abstract suspend fun getRemainRecordingTime(): Int
    abstract suspend fun getCurrentTimeLapseDuration(): Int
    abstract suspend fun getCurrentTimeLapseInterval(): Int
    abstract suspend fun getCaptureDelayNumber(): Int

    abstract fun isResolutionParameter(name: String): Boolean
    /**
     * -1 stands for an unknown mode unless a subclass supplies a mapping.
     */
    open fun workModeToCaseMode(mode: String): Int {
        return -1
    }
    open fun workModeToShutterMode(mode: String): Int {
        return -1
    }

    /**
     * Unless overridden, no enable states are reported for any mode.
     */
    open suspend fun getParameterEnableStateList(mode: String): Map<String?, Boolean?> {
        return emptyMap()
    }
    abstract suspend fun getProfessionParameterList(mode: String): List<Parameter>
    abstract suspend fun getGeneralParameterList(mode: String): List<Parameter>
    abstract suspend fun getBatteryStatus(): Int
    abstract suspend fun setBurstNumber(num: Int): Result
    abstract suspend fun getBurstNumber(): Int
    abstract suspend fun setTimeLapseInterval(type: Int): Result
    abstract suspend fun setTimeLapseDuration(type: Int): Result
    abstract suspend fun setTimeLapseIntervalDefault(): Result
    abstract suspend fun getDeviceWorkState(): WorkState?

    abstract suspend fun refreshDeviceWorkState(): WorkState?
    abstract suspend fun setLightFrequency(type: Int): Result
    abstract suspend fun setDateStamp(type: Int): Result
    abstract suspend fun setWhiteBalance(type: Int): Result
    abstract suspend fun setSlowMotion(value: Int,frame:Int,resolution:Int): Result
    abstract suspend fun setWifiInfo(name: String, password: String): Result
    abstract suspend fun setWifiName(name: String): Result
    abstract suspend fun setWifiPassword(name: String): Result

    abstract suspend fun reset(): Result
    abstract fun release()

    /**
     * Unless overridden, reports false, meaning no session refresh took place.
     */
    open fun refreshSession(): Boolean {
        return false
    }

    abstract suspend fun getCurrentCameraMode(): Int
    abstract suspend fun getPropertyStringValueSync(id: Int): String
    abstract suspend fun getPropertyStringValuesSync(id: Int): List<String>

    abstract suspend fun getResolution(mode: String): String

    abstract suspend fun getParameterList(mode: String, context: Context): List<Preference>

    abstract suspend fun setParameterValue(name: String, value: String): Result
    abstract suspend fun setParameterValue(mode: String, name: String, value: String): Result
    abstract suspend fun setParameterValueById(id: Int, value: String): Result
    abstract suspend fun getParameterValues(mode: String): Map<String, String>
    /**
     * Unless overridden, every id reads as an empty string.
     */
    open fun getPropertyValueById(id: Int): String {
        return ""
    }


    /**
     * Does nothing unless overridden; subclasses that receive pushed camera events start them
     * here.
     */
    open suspend fun startCameraEvent() {
    }

    /**
     * Does nothing unless overridden, so calling it without a matching start is harmless.
     */
    open fun stopCameraEvent() {
    }

    abstract suspend fun syncTime(): Result

    /**
     * Unless overridden, reports zero files.
     */
    open fun getFileCount(): Int {
        return 0
    }

    abstract suspend fun getBatteryInfo(): BatteryInfo?

    abstract suspend fun getMediaFiles(type: Int, page: Int): List<Media>

    /**
     * Unless overridden, returns -1, which keeps it apart from a real count of zero free images.
     */
    open fun getFreeSpaceInImages(): Int {
        return -1
    }

    abstract suspend fun formatSDCard(): Result


    /**
     * Both switch values default to empty strings, and isSwitchOn defaults to false for every
     * input, so switch handling only works in subclasses that override all three.
     */
    open val switchOnValue: String
        get() = ""

    open val switchOffValue: String
        get() = ""

    open fun isSwitchOn(value: String): Boolean {
        return false
    }

    /**
     * These capability flags default to false; a subclass sets them to true when its device pushes
     * such events.
     */
    open fun hasRecordTimeChangeEvent(): Boolean {
        return false
    }
    open fun hasBatteryEvent(): Boolean {
        return false
    }

    /**
     * Callbacks run synchronously on whatever thread called the helper, because Case does no
     * thread switching itself.
     */
    interface Event {
        fun onShowMessage(resId:Int)
        fun onBurstPhotoEnd()
        fun onDelayBurstPhotoEnd()
        fun onDelayPhotoEnd()
        fun onShutterResult(result: ShutterResult)
        fun onSDCardFull()
        fun onBatteryLevelChange(level: Int)
        fun onResolutionChange(resolution: String, mode: Int)
    }
}
