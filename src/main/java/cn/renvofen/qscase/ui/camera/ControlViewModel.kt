/*
 * Runs a camera control screen. The screen calls init with its Event, and that call binds this
 * object as the device's Case.Event listener and reads the device's starting state on coroutines
 * in scope. After that, user actions (zoom, mode switch, voice toggle, shutter) query and command
 * `case`, and each result reaches the screen through `event`. Device callbacks come back through
 * the override methods and go to the same `event`. recTimer, delayTimer, liveViewPlayer and
 * mapCaseMode are state shared by the shutter path, the lifecycle handler, the mode-icon helpers
 * and those callbacks.
 */
package cn.renvofen.qscase.ui.camera

import android.content.Context
import android.util.Log
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import cn.renvofen.qscase.App
import cn.renvofen.qscase.R
import kotlin.LazyThreadSafetyMode.NONE
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import m.mifan.acase.core.ActionAutoCaptureStart
import m.mifan.acase.core.ActionAutoCaptureStop
import m.mifan.acase.core.ActionLongExposureShotStart
import m.mifan.acase.core.ActionNone
import m.mifan.acase.core.ActionOneShot
import m.mifan.acase.core.ActionShutCaptureStart
import m.mifan.acase.core.ActionShutCaptureStop
import m.mifan.acase.core.ActionStart
import m.mifan.acase.core.ActionStop
import m.mifan.acase.core.Case
import m.mifan.acase.core.DiminishingTimer
import m.mifan.acase.core.LiveViewPlayer
import m.mifan.acase.core.Result
import m.mifan.acase.core.SHUTTER_ERROR_CODE_NOCARD
import m.mifan.acase.core.SHUTTER_ERROR_CODE_STORAGE_FULL
import m.mifan.acase.core.Timer
import m.mifan.acase.core.WorkMode
import m.mifan.acase.core.WorkState
import m.mifan.acase.core.logE
import m.mifan.acase.core.viewmodel.CaseViewModel
import m.mifan.acase.icatch.LONG_EXPOSURE

/**
 * Sends commands to the device and also receives its callbacks, so the same `event` gets results
 * from user-started coroutines and from device-driven callbacks.
 */
class ControlViewModel(lifecycleOwner: LifecycleOwner, context: Context) : CaseViewModel(lifecycleOwner, context), Case.Event {
    /**
     * Has no value until init's coroutine stores getMaxZoomRatio, so observers see nothing before
     * then.
     */
    var maxZoomRate = MutableLiveData<Int>()
    /**
     * Starts at 0. It is refreshed once by init and once at the end of each zoomIn or zoomOut
     * batch, not after every single step.
     */
    var currentZoomRate = MutableLiveData<Int>(0)
    /**
     * Invoked by the battery poller with each reading. While it is null, readings are dropped.
     */
    var batteryEvent: ((Int) -> Unit)? = null
    var currentZoomRateNum: Int = 0
    /**
     * Stays true until init's coroutine overwrites it with the device's answer.
     */
    var isSupportVoiceRes = true
    /**
     * Reads case on every access and keeps no copy, so it follows mode changes made anywhere.
     */
    val currentMode: WorkMode
        get() = case.currentWorkMode
    val rtspPreviewUrl: String
        get() {
            return case.rtspPreviewUrl
        }
    /**
     * Assigned only in init. Every method and both timer callbacks read it, so calling them before
     * init throws UninitializedPropertyAccessException.
     */
    internal lateinit var event: Event
    /**
     * Stays null until setUpLiveViewPlayer gets a delegate. Lifecycle calls use ?. so they do
     * nothing before that.
     */
    private var liveViewPlayer: LiveViewPlayer? = null
    /**
     * Polling starts in resume and stops in pause. Each reading goes to batteryEvent.
     */
    private val batteryStatus = CameraBatteryStatus(scope) {
        batteryEvent?.invoke(it)
    }
    /**
     * Built on first use without locking. Its callback reads event, so the first use must come
     * after init.
     */
    private val recTimer: Timer by lazy(NONE) {
        createRecTimer(this)
    }
    private val delayTimer: DiminishingTimer by lazy(NONE) {
        createDelayTimer(this)
    }
    /**
     * Created on the first getActionSound call and reused after that.
     */
    private var _actionSound: ActionSound? = null
    /**
     * Maps an icon resource id to a WorkMode. Only getModeListIcon fills it and nothing clears it.
     * Modes with keys other than 1 and 5 all share the key -1, so the last such mode wins. For
     * keys 1, 5, 3 the map holds ic_mode_video→1, ic_mode_capture→5 and -1→3.
     */
    private val mapCaseMode = mutableMapOf<Int, WorkMode>()

    fun isPhotoMode(mode: String):Boolean{

        return case.isPhotoMode(mode)
    }

    /**
     * The base class is released first, then the device stops delivering callbacks to this object.
     */
    override fun release() {
        super.release()
        case.unBindEvent()
    }

    /**
     * event is stored before bindEvent, so a callback that arrives right away finds it set.
     * Loading shows before the coroutine starts, and invokeOnCompletion hides it whether the
     * coroutine finishes, fails or is cancelled.
     */
    fun init(event: Event) {
        this.event = event
        case.bindEvent(this@ControlViewModel)
        event.onShowLoading(true)
        scope.launch {
            // These reads run one after another on the same coroutine, and each waits for the
            // device before the next starts.
            isSupportVoiceRes = case.isSupportVoiceRes()
            maxZoomRate.value = case.getMaxZoomRatio()
            currentZoomRate.value = case.getCurrentZoomRatio()
            val state = case.getDeviceWorkState()
            val voiceState = case.getRecordVoiceState()
            // Only code 1 counts as voice on. Any other code reports it as off.
            event.onRecordVoiceStateChange(voiceState.code == 1)
            Log.d("123->", "voiceState=${voiceState.code}")
            // With no device state, the screen gets an error message, an error init result and a
            // mode with key -1 and an empty value.
            if (state == null) {
                event.onShowMessage(R.string.case_ui_core_sync_state_error)
                event.onInitFinish(working = false, error = true)
                event.onWorkModeChange(WorkMode(-1, ""))
            } else {
                event.onResolutionChange(state.res)
                event.onInitWorkMode(state)
                // When the device is already recording, the timer resumes from state.recTime
                // rather than 0, so the shown time matches what the device has already recorded.
                if (state.recording) {
                    // 开启录制计时
                    if (state.modeValue.toInt() == 7) {
                        // Mode value 7 passes false as the third timer argument. That is the same
                        // flag the shutter path passes as isRec for key 7, and it reports
                        // ActionAutoCaptureStart instead of ActionStart.
                        recTimer.start(state.recTime, Int.MAX_VALUE, false)
                        event.onShutterResult(
                            Case.ShutterResult(
                                ActionAutoCaptureStart, true, modeKey = state.modeValue.toInt(), work = true
                            )
                        )
                    } else {
                        recTimer.start(state.recTime, Int.MAX_VALUE)
                        event.onShutterResult(
                            Case.ShutterResult(
                                ActionStart, true, modeKey = state.modeValue.toInt(), work = true
                            )
                        )
                    }
                }
                // working mirrors state.recording, so the screen starts in its recording layout
                // only when the device is recording.
                event.onInitFinish(working = state.recording, error = false)
            }
        }.invokeOnCompletion {
            event.onShowLoading(false)
        }
    }

    /**
     * Repeats init's state sync without rebinding events and without rereading zoom or
     * voice-resolution support.
     */
    private fun initRefresh() {
        event.onShowLoading(true)
        scope.launch {
            val state = case.getDeviceWorkState()
            val voiceState = case.getRecordVoiceState()
            event.onRecordVoiceStateChange(voiceState.code == 1)
            Log.d("123->", "voiceState=${voiceState.code}")
            if (state == null) {
                event.onShowMessage(R.string.case_ui_core_sync_state_error)
                event.onInitFinish(working = false, error = true)
                event.onWorkModeChange(WorkMode(-1, ""))
            } else {
                event.onResolutionChange(state.res)
                event.onInitWorkMode(state)
                if (state.recording) {
                    if (state.modeValue.toInt() == 7) {
                        recTimer.start(state.recTime, Int.MAX_VALUE, false)
                        event.onShutterResult(
                            Case.ShutterResult(
                                ActionAutoCaptureStart, true, modeKey = state.modeValue.toInt(), work = true
                            )
                        )
                    } else {
                        // 开启录制计时
                        recTimer.start(state.recTime, Int.MAX_VALUE)
                        event.onShutterResult(
                            Case.ShutterResult(
                                ActionStart, true, modeKey = state.modeValue.toInt(), work = true
                            )
                        )
                    }
                }
                event.onInitFinish(working = state.recording, error = false)
            }
        }.invokeOnCompletion {
            event.onShowLoading(false)
        }
    }

    /**
     * When createPlayerDelegate returns null, no player is created and liveViewPlayer keeps its
     * previous value.
     */
    fun setUpLiveViewPlayer(viewGroup: ViewGroup) {
        val delegate = case.createPlayerDelegate()
        delegate?.let {
            val player = LiveViewPlayer(scope, it)
            player.attach(viewGroup)
            liveViewPlayer = player
        }
    }

    /**
     * The base handler runs first. Start plays the preview, resume and pause control resolution
     * and battery work, stop stops playback, and destroy detaches the player and stops camera
     * events.
     */
    override fun onLifecycleChange(event: Lifecycle.Event) {
        super.onLifecycleChange(event)
        when (event) {
            Lifecycle.Event.ON_START -> {
                Log.d("123->", "Lifecycle.Event.ON_START liveViewPlayer?.play")
                println("===========player start 0")
                liveViewPlayer?.play(case.currentWorkMode.value, true)
            }
            Lifecycle.Event.ON_RESUME -> {
                resume()
            }
            Lifecycle.Event.ON_PAUSE -> pause()
            Lifecycle.Event.ON_STOP -> liveViewPlayer?.stop(true)
            // Only the player and camera events are shut down here. Unbinding the listener happens
            // in release.
            Lifecycle.Event.ON_DESTROY -> {
                liveViewPlayer?.detach()
                case.stopCameraEvent()
            }
            else -> {
            }
        }
    }

    /**
     * The resolution is fetched before polling starts, so a pause that cancels resumeJob during
     * that fetch keeps polling from starting.
     */
    private fun resume() {
        resumeJob = scope.launch {
            event.onResolutionChange(case.getResolution(case.currentWorkMode.value))
            batteryStatus.start()
        }
    }

    // A pause cancels the resume work still pending, so polling does not start after it.
    private var resumeJob: Job? = null

    /**
     * Cancelling first stops a pending resume from starting the poller after stop has run.
     */
    private fun pause() {
        resumeJob?.cancel()
        batteryStatus.stop()
    }

    /**
     * An unknown icon, or any call before getModeListIcon, gives WorkMode() with its default
     * arguments.
     */
    fun getCaseMode(icon: Int) = mapCaseMode[icon] ?: WorkMode()

    /**
     * Scans the map in insertion order and returns the first icon whose mode has the same key, or
     * -1 when none matches.
     */
    fun getModeIcon(mode: WorkMode): Int {
        for (entries in mapCaseMode.entries) {
            if (entries.value.key == mode.key) {
                return entries.key
            }
        }
        return -1
    }


    /**
     * Zooms one step per device call in sequence, then reads the ratio once. num = 3 makes three
     * zoomIn calls. num ≤ 0 makes none, but the ratio is still reread.
     */
    fun zoomIn(num: Int = 1) {
        scope.launch {
            event.onShowLoading(true)
            var num1 = num
            while (num1 > 0) {
                num1--
                case.zoomIn()
            }
            currentZoomRate.value = case.getCurrentZoomRatio()
            event.onShowLoading(false)
        }
    }

    /**
     * Same stepping as zoomIn, in the other direction.
     */
    fun zoomOut(num: Int = 1) {
        scope.launch {
            event.onShowLoading(true)
            var num1 = num
            while (num1 > 0) {
                num1--
                case.zoomOut()
            }
            currentZoomRate.value = case.getCurrentZoomRatio()
            event.onShowLoading(false)
        }
    }

    /**
     * Returns icons in workModeList order, one per mode, with -1 for unsupported keys. It also
     * fills mapCaseMode, so it must run before getCaseMode, getModeIcon or setWorkMode(icon) can
     * resolve anything.
     */
    fun getModeListIcon(): Array<Int?> {
        val mode = case.workModeList
        val num = mode.size
        val left = arrayOfNulls<Int>(num)
        for (i in 0 until num) {
            val it = mode[i]
            val icon = when (it.key) {
                1 -> R.drawable.ic_mode_video
                5 -> R.drawable.ic_mode_capture
                else -> -1
            }
            mapCaseMode[icon] = it
            left[i] = icon
        }
        return left
    }

    /**
     * Icons that resolve to a mode with key -1 are ignored, so nothing is sent to the device for
     * them.
     */
    fun setWorkMode(icon: Int) {
        val mode = getCaseMode(icon)
        if (mode.key != -1)
            setWorkMode(mode)
    }

    /**
     * On success the screen gets the requested state, and on failure its opposite, so the toggle
     * goes back. Loading stays up an extra 500 ms either way.
     */
    fun setRecordVoiceState(state: Boolean) {
        scope.launch {
            event.onShowLoading(true)
            if (case.setRecordVoiceState(state)) {
                event.onRecordVoiceStateChange(state)
            } else {
                event.onRecordVoiceStateChange(!state)
            }
            delay(500)
            event.onShowLoading(false)
        }
    }


    /**
     * Returns the Job so shutter can join it. The success of setWorkMode is ignored here, and
     * preview is switched back on 300 ms after the call returns.
     */
    private fun setCheckWorkMode(mode: WorkMode): Job {
        return scope.launch {
            case.setWorkMode(mode)
            delay(300)
            safeCall(event) { it.onPreviewPlayerEvent(true) }
        }
    }

    /**
     * Preview is turned off, then after 300 ms the mode is set, and after another 300 ms preview
     * is turned back on, whether or not the switch worked. On failure the screen is given
     * case.currentWorkMode, so it falls back to whatever mode the device object holds.
     */
    fun setWorkMode(mode: WorkMode) {
        event.onShowLoading(true)
        scope.launch {
            safeCall(event) { it.onPreviewPlayerEvent(false) }
            delay(300)
            val work = case.setWorkMode(mode)
            delay(300)
            safeCall(event) { it.onPreviewPlayerEvent(true) }
            if (work.success) {
                event.onResolutionChange(case.getResolution(mode.value))
                event.onWorkModeChange(mode)
                // Only keys 42 and 8 reread the voice recording state after a successful switch.
                if (mode.key == 42 || mode.key == 8) {
                    val voiceState = case.getRecordVoiceState()
                    event.onRecordVoiceStateChange(voiceState.code == 1)
                    Log.d("123->", "voiceState=${voiceState.code}")
                }
                getActionSound().rec(App.instance)
                event.onShowLoading(false)
            } else {
                event.onWorkModeChange(case.currentWorkMode)
                event.onShowMessage(R.string.case_ui_core_operation_failed)
                event.onShowLoading(false)
            }
        }
    }

    /**
     * Does nothing for a null event. Any exception from block is printed and swallowed, so a
     * failing screen callback cannot end the calling coroutine.
     */
    private fun safeCall(event: Event?, block: (Event) -> Unit) {
        if (event == null) return
        try {
            block.invoke(event)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Runs on the caller's coroutine. If the device is recording it reports ActionStart for the
     * current mode key, but unlike init it does not restart recTimer.
     */
    suspend fun refreshDeviceStates() {
        val workMode = case.refreshDeviceWorkState()
        Log.d("123->", "刷新workMode" + workMode)
        if (workMode == null) {
            event.onWorkModeChange(WorkMode(-1, ""))
        } else {
            event.onResolutionChange(workMode.res)
            if (workMode.recording) {
                event.onShutterResult(
                    Case.ShutterResult(
                        ActionStart, true, modeKey = case.currentWorkMode.key, work = true
                    )
                )
            }
        }
    }

    /**
     * The card check runs before loading or onShutter(true), so an early return leaves nothing to
     * undo. Every later exit goes through the completion handler, which clears the shutter and
     * loading.
     */
    fun shutter(mode: WorkMode, work: Boolean, isCapture: Boolean) {
        if (!case.checkSdcard()) {
            event.onShowMessage(R.string.case_ui_core_no_scard)
            return
        }
        event.onShowLoading(true)
        event.onShutter(true)
        scope.launch {
            var showLoading = false
            // Capture needs at least one free image slot. Recording needs remaining time above 0.
            if (isCapture) {
                if (case.getFreeSpaceInImages() < 1) {
                    event.onShowMessage(R.string.case_ui_core_storage_FULL)
                    // When work is false (a stop request) and storage is full, the timer is still
                    // stopped and a stop result is sent, so the screen leaves its working state. A
                    // start request only gets the message.
                    if (!work) {
                        if (isCapture && mode.key != 7) {
                            delayTimer.stop()
                            event.onShutterResult(
                                Case.ShutterResult(
                                    ActionShutCaptureStop, true, modeKey = mode.key, work = false
                                )
                            )
                        } else {
                            recTimer.stop()
                            event.onShutterResult(
                                Case.ShutterResult(
                                    ActionStop, true, modeKey = mode.key, work = false
                                )
                            )
                        }
                    }
                    // Ends the coroutine normally. The completion handler still resets the shutter
                    // and loading.
                    return@launch
                }
            } else {
                val remain = case.getRemainRecordingTime()
                if (remain <= 0) {
                    event.onShowMessage(R.string.case_ui_core_storage_FULL)
                    if (!work) {
                        if (isCapture && mode.key != 7) {
                            delayTimer.stop()
                            event.onShutterResult(
                                Case.ShutterResult(
                                    ActionShutCaptureStop, true, modeKey = mode.key, work = false
                                )
                            )
                        } else {
                            recTimer.stop()
                            event.onShutterResult(
                                Case.ShutterResult(
                                    ActionStop, true, modeKey = mode.key, work = false
                                )
                            )
                        }
                    }
                    return@launch
                }
            }
            // If the device is in another mode group, the switch is awaited, then a fixed 300 ms
            // pause follows.
            val checkMode = checkCameraMode(mode)
            if (!checkMode) {
                setCheckWorkMode(mode).join()
                delay(300)
            }
            // The interval is read only for the listed keys. Every other key gets -1, so later
            // interval tests on it fail.
            val interval =
                if (mode.key == 7 || mode.key == 9 || mode.key == 8 || mode.key == 10 || mode.key == 42 || mode.key == 1 || mode.key == 17) {
                    case.getCurrentTimeLapseInterval()
                } else
                    -1
            // Keys 8 (record) and 7 (capture) go through timeLapse. Starting either with interval
            // 0 yields a local Result(false, 1024) without calling the device. For example, key 8
            // with work true and interval 0 shows timeLapse_not_allow.
            val result = if (!isCapture) {
                if (mode.key == 8) {
                    Log.d("123->", "timeLapse video  mode=${mode.key}  working=${work}\"")
                    if (work && interval == 0) {
                        Result(false, 1024)
                    } else {
                        Result(case.timeLapse(mode, work), 0)
                    }
                } else
                    Result(case.record(mode, work), 0)
            } else {
                if (mode.key == 7) {
                    Log.d("123->", "timeLapse image  mode=${mode.key}  working=${work}")
                    if (work && interval == 0) {
                        Result(false, 1024)
                    } else {
                        Result(case.timeLapse(mode, work), 0)
                    }
                } else {
                    Log.d("123->", " case.capture start=${System.currentTimeMillis()}")
                    val capture = case.capture(mode, work)
                    Log.d("123->", " case.capture  stop=${System.currentTimeMillis()}")
                    Result(capture, 0)
                }
            }
            // On failure only a message is shown. Timers and shutter results stay as they were,
            // and the completion handler clears the rest.
            if (result.success.not()) {
                if (result.code == 1024) {
                    event.onShowMessage(R.string.timeLapse_not_allow)
                } else
                    event.onShowMessage(R.string.failed)
            } else {
                if (isCapture) {
                    // 定时器
                    if (mode.key == 7) {
                        // Key 7 counts up from 0 with isRec false while running and stops the
                        // timer on a stop request.
                        if (work) recTimer.start(0, Int.MAX_VALUE, isRec = false) else recTimer.stop()
                        event.onShutterResult(
                            Case.ShutterResult(
                                if (work) ActionAutoCaptureStart else ActionAutoCaptureStop, true, modeKey = mode.key, work = work
                            )
                        )
                    } else {
                        Log.d("123->", " getBurstNumber getCaptureDelayNumber start=${System.currentTimeMillis()}")
                        val burstNumber = case.getBurstNumber()
                        val delayTime = case.getCaptureDelayNumber()
                        // A long-exposure value that does not parse as a number counts as 0.
                        val cycleVideoTime = case.getPropertyValueById(LONG_EXPOSURE).toIntOrNull() ?: 0
                        Log.d("123->", " getBurstNumber=${burstNumber}  getCaptureDelayNumber=${delayTime}")
                        // Priority is burst with delay, then burst, then delay, then long
                        // exposure, then a single shot. delayTime is in milliseconds and is cut to
                        // whole seconds: burst 3 with delay 5000 starts delayTimer at 5 and shows
                        // both overlays, while a delay of 1500 gives 1.
                        if (burstNumber > 1 && delayTime > 0) {
                            val delaySecond = delayTime / 1000
                            delayTimer.start(delaySecond)
                            event.onShowDelayPhoto(true, delaySecond)
                            event.onShowBurstNumber(true, burstNumber)
                            event.onShutterResult(
                                Case.ShutterResult(
                                    ActionShutCaptureStart, success = true, modeKey = mode.key, work = work
                                )
                            )
                        } else if (burstNumber > 1) {
                            event.onShowBurstNumber(true, burstNumber)
                            event.onShutterResult(
                                Case.ShutterResult(
                                    ActionShutCaptureStart, success = true, modeKey = mode.key, work = work
                                )
                            )
                        } else if (delayTime > 0) {
                            val delaySecond = delayTime / 1000
                            delayTimer.start(delaySecond)
                            event.onShowDelayPhoto(true, delaySecond)
                            event.onShutterResult(
                                Case.ShutterResult(
                                    ActionShutCaptureStart, success = true, modeKey = mode.key, work = work
                                )
                            )
                        } else if (cycleVideoTime > 0) {
                            event.onShutterResult(
                                Case.ShutterResult(
                                    ActionLongExposureShotStart, success = true, modeKey = mode.key, work = work
                                )
                            )
                        } else {
                            event.onShutterResult(
                                Case.ShutterResult(
                                    ActionOneShot, success = true, modeKey = mode.key, work = work
                                )
                            )

                        }
                    }
                } else {
                    // Recording counts up from 0 on start and stops the timer on stop.
                    if (work) {
                        recTimer.start(0, Int.MAX_VALUE)
                    } else {
                        recTimer.stop()
                    }
                    // A stop with a positive interval and key other than 42 sends no stop result
                    // from here. It only sets showLoading, which the completion handler then turns
                    // off.
                    if (!work && interval > 0 && mode.key != 42) {
                        showLoading = true
                    } else
                        event.onShutterResult(
                            Case.ShutterResult(
                                if (work) ActionStart else ActionStop, true, modeKey = mode.key, work = work
                            )
                        )
                    // The record sound plays on every start, and on stop only for key 42.
                    if (work || mode.key == 42) getActionSound().rec(App.instance)
                }
            }
            event.onShowLoading(showLoading)
            // Clears the shutter early for started non-3 modes. The completion handler clears it
            // again in every case.
            if (work && mode.key != 3) {
                event.onShutter(false)
            }
            safeCall(event) { it.onPreviewPlayerEvent(true) }
        }.invokeOnCompletion {
            // it is non-null on an exception and also on cancellation. In both cases both timers
            // stop, an error message shows, and ActionNone is sent so the screen leaves its
            // working state.
            if (it != null) {
                logE(it)
                recTimer.stop()
                delayTimer.stop()
                event.onShowMessage(R.string.text_error_refresh)
                event.onShutterResult(
                    Case.ShutterResult(
                        ActionNone, true, mode.key, work = work
                    )
                )
            }
            event.onShutter(false)
            event.onShowLoading(false)
        }
    }


    /**
     * Treats keys as groups, and any key in a group needs no switch. For example, key 9 while the
     * camera is at 7 returns true, but key 3 while it is at 1 returns false. Keys not listed
     * always return false, so shutter always switches mode first for them.
     */
    private suspend fun checkCameraMode(mode: WorkMode): Boolean {
        val cameraMode = case.getCurrentCameraMode()
        return when (mode.key) {
            1, 17, 42 -> cameraMode == 42 || cameraMode == 1 || cameraMode == 17
            3 -> cameraMode == 3
            7, 9 -> cameraMode == 7 || cameraMode == 9
            8, 10 -> cameraMode == 8 || cameraMode == 10
            else -> false
        }
    }

    /**
     * Called by the device. Any action other than a single shot restarts preview playback with
     * false and plays the record sound, while a single shot plays the capture sound.
     */
    override fun onShutterResult(result: Case.ShutterResult) {
        if (result.action != ActionOneShot) {
            liveViewPlayer?.play(modeValue = case.currentWorkMode.value, false)
            //录制短音
            getActionSound().rec(App.instance)
        } else {
            //拍照短音
            getActionSound().capture(App.instance)
        }
        // Forwarding is launched on scope, so the screen gets the result on the scope's dispatcher
        // rather than on the caller's thread.
        scope.launch {
            onShutterResultCoroutine(this@ControlViewModel, result)
        }
    }

    override fun onShowMessage(resId: Int) {
        event.onShowMessage(resId)
    }

    /**
     * Only the recording timer stops. A running delay countdown is left alone.
     */
    override fun onSDCardFull() {
        recTimer.stop()
        event.onSDCardFull()
    }

    /**
     * Hides the burst count and sends a stop result keyed by the device's current mode.
     */
    override fun onBurstPhotoEnd() {
        event.onShowBurstNumber(false, 0)
        event.onShutterResult(
            Case.ShutterResult(
                ActionShutCaptureStop, true, modeKey = case.currentWorkMode.key, work = false
            )
        )
    }

    /**
     * Stops the countdown, hides its overlay, then sends the stop result.
     */
    override fun onDelayPhotoEnd() {
        delayTimer.stop()
        event.onShowDelayPhoto(false, 0)
        event.onShutterResult(
            Case.ShutterResult(
                ActionShutCaptureStop, true, modeKey = case.currentWorkMode.key, work = false
            )
        )
    }

    /**
     * Clears both overlays set when a delayed burst started, and stops the countdown.
     */
    override fun onDelayBurstPhotoEnd() {
        delayTimer.stop()
        event.onShowBurstNumber(false, 0)
        event.onShowDelayPhoto(false, 0)
        event.onShutterResult(
            Case.ShutterResult(
                ActionShutCaptureStop, true, modeKey = case.currentWorkMode.key, work = false
            )
        )
    }

    /**
     * A message text from the device takes precedence. Without one, the error code is mapped to a
     * string resource.
     */
    internal fun postMessage(result: Case.ShutterResult) {
        if (result.msg.isEmpty()) {
            event.onShowMessage(getErrorMsg(result.errorCode))
        } else {
            event.onShowMessage(result.msg)
        }
    }

    /**
     * Resolution changes for modes other than the current one are ignored.
     */
    override fun onResolutionChange(resolution: String, mode: Int) {
        if (case.currentWorkMode.key == mode) {
            event.onResolutionChange(resolution)
        }
    }

    override fun onBatteryLevelChange(level: Int) {
        println("=========onBatteryLevelChange:${level}")
        event.onBatteryLevelChange(level)
    }

    /**
     * Codes other than no card and full storage map to the generic failure text.
     */
    private fun getErrorMsg(code: Int): Int {
        return when (code) {
            SHUTTER_ERROR_CODE_NOCARD -> R.string.case_ui_core_no_scard
            SHUTTER_ERROR_CODE_STORAGE_FULL -> R.string.case_ui_core_storage_FULL
            else -> R.string.case_ui_core_operation_failed
        }
    }


    /**
     * Creates the sound helper on first call and reuses it after that.
     */
    private fun getActionSound(): ActionSound {
        if (_actionSound == null) {
            _actionSound = ActionSound()
        }
        return _actionSound!!
    }

    /**
     * Implemented by the screen. Calls arrive from coroutines launched in scope and from device
     * callbacks forwarded by the overrides above.
     */
    interface Event {
        fun onInitFinish(working: Boolean, error: Boolean)
        fun onWorkModeChange(mode: WorkMode)
        fun onShutterResult(result: Case.ShutterResult)
        fun onSDCardFull()
        fun onInitWorkMode(mode: WorkState)
        fun onResolutionChange(resolution: String)
        fun onDelayTimeChange(num: Int)
        fun onRecTimeChange(num: Int, isRec: Boolean)
        fun onFailedShutter(isCapture: Boolean)
        fun onShutter(work: Boolean)
        fun onShowBurstNumber(show: Boolean, num: Int)
        fun onShowDelayPhoto(show: Boolean, num: Int)
        fun onBatteryLevelChange(level: Int)
        fun onPreviewPlayerEvent(working: Boolean)
        fun onRecordVoiceStateChange(state: Boolean)
        fun onShowLoading(work: Boolean)
        fun onShowMessage(msg: Int)
        fun onShowMessage(msg: String)
    }
}

/**
 * Counts the recording time once a second and reports it to the screen.
 */
fun createRecTimer(viewModel: ControlViewModel) = Timer({ num, isRec ->
    viewModel.event.onRecTimeChange(num, isRec)
}, 1000)

/**
 * Counts the capture delay down once a second and reports it to the screen.
 */
fun createDelayTimer(viewModel: ControlViewModel) = DiminishingTimer({
    // it is the remaining count that DiminishingTimer reports on each tick.
    viewModel.event.onDelayTimeChange(it)
}, 1000)

/**
 * A shutter result from the camera reaches the screen; a failed one shows its message instead.
 */
fun onShutterResultCoroutine(viewModel: ControlViewModel, result: Case.ShutterResult) {
    if (result.success) {
        viewModel.event.onShutterResult(result)
    } else {
        viewModel.postMessage(result)
    }
}
