/*
 * Runs the camera control screen: it shows a live preview, lets the user switch between four
 * capture modes, starts and stops capture, drives zoom and toggles full-screen. Flow runs two
 * ways: taps on views go through viewClickListener into ControlViewModel calls, and the view model
 * reports back through the ControlViewModel.Event callbacks overridden here. Those callbacks
 * update the shared fields currentModeButton and preDelayNum and set how the buttons look. Mode
 * buttons are disabled when a change is requested and enabled again when onWorkModeChange arrives,
 * either from the view model or from the event bus through updateWorkModel. onCreate must run
 * setContentView before any view is used, and the mode buttons only get click listeners once
 * onInitWorkMode has run.
 */
package cn.renvofen.qscase.ui.camera

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.RadioButton
import android.widget.SeekBar

import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import cn.renvofen.caeuicore.pushActivity
import cn.renvofen.caeuicore.toast
import cn.renvofen.caeuicore.widget.LoadingDialog
import cn.renvofen.qscase.R
import cn.renvofen.qscase.ui.camera.album.CameraAlbumActivity
import cn.renvofen.qscase.ui.camera.preferences.PreferencesActivity

import com.dalnora.eventbuslibrary.EventBus
import com.dalnora.eventbuslibrary.Subscribe
import com.dalnora.eventbuslibrary.meta.EventCenter
import com.tbruyelle.rxpermissions2.Permission
import com.tbruyelle.rxpermissions2.RxPermissions

import io.reactivex.functions.Consumer

import java.util.ArrayList

import kotlin.math.abs

import kotlinx.android.synthetic.main.activity_control.*

import m.mifan.acase.core.ActionAutoCaptureStart
import m.mifan.acase.core.ActionAutoCaptureStop
import m.mifan.acase.core.ActionLongExposureShotStart
import m.mifan.acase.core.ActionLongExposureShotStop
import m.mifan.acase.core.ActionNone
import m.mifan.acase.core.ActionOneShot
import m.mifan.acase.core.ActionShutCaptureStart
import m.mifan.acase.core.ActionShutCaptureStop
import m.mifan.acase.core.ActionStart
import m.mifan.acase.core.ActionStop
import m.mifan.acase.core.Case
import m.mifan.acase.core.Chip
import m.mifan.acase.core.WorkMode
import m.mifan.acase.core.WorkState
import m.mifan.acase.core.formatTime2
import m.mifan.acase.icatch.ICatchPlayerListener

class ControlActivity: CameraActivity() , ControlViewModel.Event {

    private lateinit var viewModel: ControlViewModel

    /**
     * Time of the last touch or click checked by isFastClick, updated on every check. It starts at
     * 0, so the first check never counts as fast.
     */
    private var lastClickTime: Long = 0
    /**
     * Id of the radio button that matches the camera's current mode, or -1 until onInitWorkMode or
     * onWorkModeChange sets it. The shutter and settings branches choose their mode key from it,
     * and a rejected fast click restores the checked state to it.
     */
    private var currentModeButton: Int = -1

    private val loadingDialog: LoadingDialog by lazy(LazyThreadSafetyMode.NONE) {
        LoadingDialog(this)
    }
    /**
     * Last countdown value shown by onDelayTimeChange, kept so that a value repeated twice in a
     * row can be detected.
     */
    private var preDelayNum: Int = 0

    /**
     * Locks mode switching while the preview stream is starting and unlocks it when playback
     * begins or fails.
     */
    private val playerListener = object : ICatchPlayerListener {
        override fun onPlaying() {
            // Unlocks only while the album button is visible. shutterWorkChange and
            // shutPhotoWorkChange hide it while capture runs, so a preview that restarts
            // mid-capture does not unlock mode switching.
            if (viewActionAlbum.visibility == View.VISIBLE) {
                rb_taking_pictures.isEnabled = true
                rb_taking_pictures.alpha = 1f
                rb_video.isEnabled = true
                rb_video.alpha = 1f
                rb_timelapse_image.isEnabled = true
                rb_timelapse_image.alpha = 1f
                rb_timelapse_video.isEnabled = true
                rb_timelapse_video.alpha = 1f
            }
        }

        // Unlocks without the album check, so a failed preview never leaves the buttons locked by
        // onPlayStart.
        override fun onPlayError() {
            rb_taking_pictures.isEnabled = true
            rb_taking_pictures.alpha = 1f
            rb_video.isEnabled = true
            rb_video.alpha = 1f
            rb_timelapse_image.isEnabled = true
            rb_timelapse_image.alpha = 1f
            rb_timelapse_video.isEnabled = true
            rb_timelapse_video.alpha = 1f
        }

        // The buttons stay disabled from the start of playback until onPlaying or onPlayError
        // arrives.
        override fun onPlayStart() {
            rb_taking_pictures.isEnabled = false
            rb_taking_pictures.alpha = 0.5f
            rb_video.isEnabled = false
            rb_video.alpha = 0.5f
            rb_timelapse_image.isEnabled = false
            rb_timelapse_image.alpha = 0.5f
            rb_timelapse_video.isEnabled = false
            rb_timelapse_video.alpha = 0.5f
        }

        // Stopping playback changes no button state.
        override fun onStop() {

        }

    }
    private lateinit var rxPermissions: RxPermissions
    /**
     * The four mode radio buttons, filled in onCreate. changeCheckedId walks this list to set
     * their checked state by hand.
     */
    private val checkGroup: MutableList<RadioButton> = ArrayList()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        rxPermissions = RxPermissions(this)
        // Registered before the views exist and unregistered in onDestroy. updateWorkModel
        // receives the tagged events.
        EventBus.getDefault().register(this)
        // Must come before the checkGroup adds and every synthetic view reference below; those
        // views resolve against this layout.
        setContentView(R.layout.activity_control)
        checkGroup.add(rb_taking_pictures)
        checkGroup.add(rb_timelapse_video)
        checkGroup.add(rb_timelapse_image)
        checkGroup.add(rb_video)

        // Built by reflection, so ControlViewModel needs a public constructor with exactly the
        // parameter types (LifecycleOwner, Context). Otherwise getConstructor throws and onCreate
        // fails. This activity is passed as both.
        viewModel =
            ControlViewModel::class.java.getConstructor(
                LifecycleOwner::class.java,
                Context::class.java
            )
                .newInstance(this, this)
        // Registers this activity as the ControlViewModel.Event receiver, so the overridden
        // callbacks below start getting calls. The preview URL is read only after this call.
        viewModel.init(this)
        viewBind()

        viewPlayer.setChip(Chip.Icatch)
        viewPlayer.setOnPlayerListener(playerListener)
        viewPlayer.setVideoSource(viewModel.rtspPreviewUrl)

        viewModel.batteryEvent = {
            viewIconBattery.setImageLevel(it)
        }

        // The seek bar is offset by 10 from the zoom rate, so progress = rate - 10. Example: a
        // maximum rate of 40 gives a maximum progress of 30. A negative maximum also falls back to
        // 30.
        viewModel.maxZoomRate.observe(this, Observer {
            Log.d("123->", "maxZoomRate=" + it)
            if (it >= 0) {
                zoomRateView.setMaxProgress(it-10)
            } else {
                zoomRateView.setMaxProgress(30)
            }
        })
        // Every value is cached in currentZoomRateNum for the zoom buttons and the seek-bar
        // handler. Negative values are cached but do not move the seek bar.
        viewModel.currentZoomRate.observe(this, Observer {
            viewModel.currentZoomRateNum = it
            if (it >= 0) {
                Log.d("123->", "currentZoomRate=" + it)
                zoomRateView.setProgress(it-10)
            }

        })
        // Tapping the preview shows or hides the zoom control.
        viewPlayer.setOnClickListener {
            zoomRateView.visibility =
                if (zoomRateView.visibility == View.VISIBLE) View.GONE else View.VISIBLE
        }

        // Zoom-in is refused only when the maximum is known and the cached rate equals it.
        // Otherwise each tap makes one zoomIn() call.
        zoomRateView.setAddViewListener {
            var currentZoomRate = viewModel.currentZoomRateNum
            if (viewModel.maxZoomRate.value != null && currentZoomRate == viewModel.maxZoomRate.value) {
                toast(R.string.text_zoom_max)
            } else {
                viewModel.zoomIn()
            }
        }

        // A rate of 10 counts as the minimum, which matches the seek bar's offset of 10.
        zoomRateView.setSubtractViewListener {
            var currentZoomRate = viewModel.currentZoomRateNum
            if (currentZoomRate == 10) {
                toast(R.string.text_zoom_min)
            } else {
                viewModel.zoomOut()
            }
        }
        zoomRateView.setSeekBarListener(object :
            SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            // Turns the released position back into a rate and zooms by the difference. Example:
            // progress 20 means rate 30; with a current rate of 25 the difference is 5 and
            // zoomIn(5) is called; with 35 it is -5 and zoomOut(5) is called. A difference of 0
            // takes the else branch.
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                var difNum = zoomRateView.progress + 10 - viewModel.currentZoomRateNum
                if (difNum > 0) {
                    viewModel.zoomIn(abs(difNum))
                } else {
                    viewModel.zoomOut(abs(difNum))
                }

            }

        })

        // A touch-down within 1000 ms of the previous check restores the checked button and
        // consumes the event, so the radio group does not change selection. This listener shares
        // lastClickTime with viewClickListener.
        rg_mode.setOnTouchListener { _, event ->
            if (event != null) {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        val isFastClick = isFastClick()
                        if (isFastClick) {
                            changeCheckedId(currentModeButton)
                            return@setOnTouchListener true
                        }
                    }
                }
            }
            false
        }
    }

    /**
     * The view model decides when the preview plays or stops.
     */
    override fun onPreviewPlayerEvent(working: Boolean) {
        if (working) {
            viewPlayer.play()
        } else {
            viewPlayer.stop()
        }
    }

    override fun onRecTimeChange(num: Int, isRec: Boolean) {
        // The "Rec " prefix is shown only while recording. Otherwise only the formatted time is
        // shown.
        viewTextRecStatus.text = if (isRec) "Rec ${formatTime2(num)}" else formatTime2(num)
    }

    override fun onDelayTimeChange(num: Int) {
        // Hides the countdown when the same positive value arrives twice in a row. Example: 3, 2,
        // 1, 1 hides it on the second 1.
        if (preDelayNum > 0 && preDelayNum == num) {
            viewDelayNum.visibility = View.GONE
        }
        preDelayNum = num
        viewDelayNum.text = num.toString()
    }


    /**
     * Mode buttons and the voice toggle are not wired here. onInitWorkMode attaches their
     * listener.
     */
    private fun viewBind() {
        viewButtonBack.setOnClickListener(viewClickListener)
        viewActionSettings.setOnClickListener(viewClickListener)
        viewActionShutter.setOnClickListener(viewClickListener)
        viewActionAlbum.setOnClickListener(viewClickListener)
        viewButtonFullScreen.setOnClickListener(viewClickListener)
    }

    /**
     * -1 means no icon and leaves the shutter unchanged. Any other icon gives the capture look
     * only if it equals ic_mode_capture.
     */
    private fun updateUIByModeIcon(icon: Int) {
        if (icon == -1) {
            return
        }
        viewActionShutter.setCapture(icon == R.drawable.ic_mode_capture)
    }

    /**
     * Only the error flag closes the screen; working is not read.
     */
    override fun onInitFinish(working: Boolean, error: Boolean) {
        if (error)
            finish()
    }

    override fun onShowMessage(msg: String) {
        toast(msg)
    }

    /**
     * One dialog, created on first use, is shown and dismissed repeatedly.
     */
    override fun onShowLoading(work: Boolean) {
        if (work)
            loadingDialog.show()
        else
            loadingDialog.dismiss()
    }

    override fun onShowMessage(msg: Int) {
        toast(msg)
    }

    /**
     * Maps num to a shot count: 2 gives 3, 3 gives 5, 4 gives 10. Any other num leaves only a
     * space and the label.
     */
    override fun onShowBurstNumber(show: Boolean, num: Int) {
        viewTextBurstPhotoStatus.visibility = if (show) View.VISIBLE else View.GONE
        val str = when (num) {
            2 -> {
                "3"
            }
            3 -> {
                "5"
            }
            4 -> {
                "10"
            }
            else -> {
                ""
            }
        }
        viewTextBurstPhotoStatus.text = "$str ${resources.getString(R.string.pref_res_shoot)}"
    }

    /**
     * Shows num as given; onDelayTimeChange then updates it as the countdown runs.
     */
    override fun onShowDelayPhoto(show: Boolean, num: Int) {
        viewDelayNum.visibility = if (show) View.VISIBLE else View.GONE
        viewDelayNum.text = num.toString()
    }

    /**
     * Shared by the action buttons, the mode buttons and the voice toggle. A click within 1000 ms
     * of the last check is dropped, and the radio check is reset to currentModeButton.
     */
    private val viewClickListener = View.OnClickListener { view ->
        val isFastClick = isFastClick()
        if (isFastClick) {
            changeCheckedId(currentModeButton)
            return@OnClickListener
        }
        when (view.id) {
            R.id.viewButtonBack -> {
                onBackPressed()
            }
            // Sends the work mode key of the selected button, the requested working state (the
            // opposite of the shutter's current flag) and whether the shutter is in capture look.
            // With currentModeButton still -1, nothing is sent.
            R.id.viewActionShutter -> {
                when (currentModeButton) {
                    R.id.rb_taking_pictures -> {
                        viewModel.shutter(
                            WorkMode(
                                3,
                                3.toString()
                            ),
                            !viewActionShutter.isWorking,
                            viewActionShutter.isCapture
                        )
                    }
                    R.id.rb_video -> {
                        viewModel.shutter(
                            WorkMode(
                                42,
                                42.toString()
                            ),
                            !viewActionShutter.isWorking,
                            viewActionShutter.isCapture
                        )
                    }
                    R.id.rb_timelapse_video -> {
                        viewModel.shutter(
                            WorkMode(
                                8,
                                8.toString()
                            ),
                            !viewActionShutter.isWorking,
                            viewActionShutter.isCapture
                        )
                    }
                    R.id.rb_timelapse_image -> {
                        viewModel.shutter(
                            WorkMode(
                                7,
                                7.toString()
                            ),
                            !viewActionShutter.isWorking,
                            viewActionShutter.isCapture
                        )
                    }
                }
            }
            // Asks for the opposite of the toggle's selected state. The toggle itself changes only
            // when onRecordVoiceStateChange reports back.
            R.id.viewVoiceRes -> {
                viewModel.setRecordVoiceState(!viewVoiceRes.isSelected)
            }
            R.id.viewActionSettings -> {
                startActivity(
                    Intent(
                        this,
                        PreferencesActivity::class.java
                    ).apply {
                        // Passes the same key the shutter would use for the selected button, and
                        // 42 if no mode has been set yet.
                        putExtra(
                            "currentMode", when (currentModeButton) {
                                R.id.rb_taking_pictures -> {
                                    3
                                }
                                R.id.rb_video -> {
                                    42
                                }
                                R.id.rb_timelapse_video -> {
                                    8
                                }
                                R.id.rb_timelapse_image -> {
                                    7
                                }
                                else -> {
                                    42 //防止出错，随便给一个模式
                                }
                            }
                        )
                    }
                )
            }
            // Only the requested orientation changes here. The layout switch happens when
            // onConfigurationChanged calls setFullScreen.
            R.id.viewButtonFullScreen -> {
                requestedOrientation =
                    if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT) {
                        ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                    } else {
                        ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
                    }
            }
            // The album opens only through the storage permission check.
            R.id.viewActionAlbum -> {
                checkPermissions()
            }
            // Tapping the mode that is already current does nothing. Otherwise all mode buttons
            // are disabled before the request, so a second change cannot start until
            // onWorkModeChange enables them again.
            R.id.rb_taking_pictures -> {
                if (currentModeButton != -1 && currentModeButton == R.id.rb_taking_pictures) {
                    return@OnClickListener
                }
                changeModeButton(false)
                viewModel.setWorkMode(
                    WorkMode(
                        3,
                        3.toString()
                    )
                )
            }
            R.id.rb_video -> {
                if (currentModeButton != -1 && currentModeButton == R.id.rb_video) {
                    return@OnClickListener
                }
                changeModeButton(false)
                viewModel.setWorkMode(
                    WorkMode(
                        42,
                        42.toString()
                    )
                )
            }
            R.id.rb_timelapse_video -> {
                if (currentModeButton != -1 && currentModeButton == R.id.rb_timelapse_video) {
                    return@OnClickListener
                }
                changeModeButton(false)
                viewModel.setWorkMode(
                    WorkMode(
                        8,
                        8.toString()
                    )
                )
            }
            R.id.rb_timelapse_image -> {
                if (currentModeButton != -1 && currentModeButton == R.id.rb_timelapse_image) {
                    return@OnClickListener
                }
                changeModeButton(false)
                viewModel.setWorkMode(
                    WorkMode(
                        7,
                        7.toString()
                    )
                )
            }
        }
    }

    /**
     * Checks only the button whose id matches. Passing -1, or any id outside the group, unchecks
     * all four.
     */
    private fun changeCheckedId(checkedId: Int) {
        checkGroup.forEach {
            it.isChecked = it.id == checkedId
        }
    }

    /**
     * modeValue must parse as an Int; toInt throws otherwise. Several values share a button: 1, 17
     * and 42 select video; 43, 8 and 10 select time-lapse video; 7 and 9 select time-lapse image.
     * Any other value leaves the selection and currentModeButton as they were.
     */
    override fun onInitWorkMode(mode: WorkState) {
        Log.d("123->", "onInitWorkMode mode=" + mode.modeValue)
        when (mode.modeValue.toInt()) {
            3 -> {
                changeCheckedId(R.id.rb_taking_pictures)
                viewActionShutter.setCapture(true)
                currentModeButton = R.id.rb_taking_pictures
            }
            1, 17, 42 -> {
                changeCheckedId(R.id.rb_video)
                viewActionShutter.setCapture(false)
                // The voice toggle appears only for video, when the camera supports it and the
                // screen is not full-screen.
                viewVoiceRes.visibility =
                    if (viewModel.isSupportVoiceRes && !isFullScreen()) View.VISIBLE else View.GONE
                currentModeButton = R.id.rb_video
            }
            43 -> {
                Log.d("123->", "mode=ICH_CAM_MODE_TIMELAPSE")
                changeCheckedId(R.id.rb_timelapse_video)
                viewActionShutter.setCapture(false)
                currentModeButton = R.id.rb_timelapse_video
            }
            7, 9 -> {
                changeCheckedId(R.id.rb_timelapse_image)
                viewActionShutter.setCapture(true)
                currentModeButton = R.id.rb_timelapse_image
            }
            8, 10 -> {
                changeCheckedId(R.id.rb_timelapse_video)
                viewActionShutter.setCapture(false)
                currentModeButton = R.id.rb_timelapse_video
            }
        }
        // Mode buttons and the voice toggle get their listener only here, so taps on them do
        // nothing until the first mode is reported. Repeated calls set the same listener again.
        rb_taking_pictures.setOnClickListener(viewClickListener)
        rb_video.setOnClickListener(viewClickListener)
        rb_timelapse_video.setOnClickListener(viewClickListener)
        rb_timelapse_image.setOnClickListener(viewClickListener)
        viewVoiceRes.setOnClickListener(viewClickListener)
    }

    override fun onRecordVoiceStateChange(state: Boolean) {
        viewVoiceRes.isSelected = state
    }

    /**
     * Also reached from updateWorkModel. Every branch ends with changeModeButton(true), which
     * lifts the lock set by the mode-button click handler. Key 43 shares the time-lapse video
     * branch here.
     */
    override fun onWorkModeChange(mode: WorkMode) {

        when (mode.key) {
            3 -> {
                viewActionShutter.setCapture(true)
                changeCheckedId(R.id.rb_taking_pictures)
                viewActionShutter.isEnabled = true
                viewActionShutter.alpha = 1f
                viewVoiceRes.visibility = View.GONE
                currentModeButton = R.id.rb_taking_pictures
                changeModeButton(true)
            }
            1, 17, 42 -> {
                viewActionShutter.setCapture(false)
                changeCheckedId(R.id.rb_video)
                viewActionShutter.isEnabled = true
                viewActionShutter.alpha = 1f
                viewVoiceRes.visibility =
                    if (viewModel.isSupportVoiceRes && !isFullScreen()) View.VISIBLE else View.GONE
                currentModeButton = R.id.rb_video
                changeModeButton(true)
            }
            7, 9 -> {
                viewActionShutter.setCapture(true)
                changeCheckedId(R.id.rb_timelapse_image)
                viewActionShutter.isEnabled = true
                viewActionShutter.alpha = 1f
                viewVoiceRes.visibility = View.GONE
                currentModeButton = R.id.rb_timelapse_image
                changeModeButton(true)
            }
            8, 10, 43 -> {
                viewActionShutter.setCapture(false)
                changeCheckedId(R.id.rb_timelapse_video)
                viewActionShutter.isEnabled = true
                viewActionShutter.alpha = 1f
                viewVoiceRes.visibility = View.GONE
                currentModeButton = R.id.rb_timelapse_video
                changeModeButton(true)
            }
            else -> {
                // For an unrecognised key, video is shown as checked, but the shutter is disabled
                // and dimmed so nothing can start in that mode.
                changeCheckedId(R.id.rb_video)
                viewActionShutter.setCapture(false)
                viewActionShutter.isEnabled = false
                viewActionShutter.alpha = .5f
                viewVoiceRes.visibility = View.GONE
                currentModeButton = R.id.rb_video
                changeModeButton(true)
            }
        }
    }

    /**
     * Used for capture sequences and long exposures. Unlike shutterWorkChange, it also makes the
     * shutter unclickable while work runs and leaves the recording status alone.
     */
    private fun shutPhotoWorkChange(work: Boolean) {
        viewActionSettings.visibility = if (!work) View.VISIBLE else View.GONE
        viewActionAlbum.visibility = if (!work) View.VISIBLE else View.GONE
        rb_taking_pictures.isEnabled = !work
        rb_taking_pictures.alpha = if (!work) 1f else 0.5f
        rb_video.isEnabled = !work
        rb_video.alpha = if (!work) 1f else 0.5f
        rb_timelapse_image.isEnabled = !work
        rb_timelapse_image.alpha = if (!work) 1f else 0.5f
        rb_timelapse_video.isEnabled = !work
        rb_timelapse_video.alpha = if (!work) 1f else 0.5f
        viewActionShutter.isClickable = !work
    }

    /**
     * Clears the status text when work starts, so no old time shows before the first
     * onRecTimeChange.
     */
    private fun shutterWorkChange(work: Boolean) {
        if (work)
            viewTextRecStatus.setText("")
        viewTextRecStatus.visibility = if (work) View.VISIBLE else View.GONE
        viewActionSettings.visibility = if (!work) View.VISIBLE else View.GONE
        viewActionAlbum.visibility = if (work) View.GONE else View.VISIBLE
        rb_taking_pictures.isEnabled = !work
        rb_taking_pictures.alpha = if (!work) 1f else 0.5f
        rb_video.isEnabled = !work
        rb_video.alpha = if (!work) 1f else 0.5f
        rb_timelapse_image.isEnabled = !work
        rb_timelapse_image.alpha = if (!work) 1f else 0.5f
        rb_timelapse_video.isEnabled = !work
        rb_timelapse_video.alpha = if (!work) 1f else 0.5f
    }

    /**
     * Also sets whether the radio group itself is clickable, together with each button's enabled
     * state and dimming.
     */
    private fun changeModeButton(clickEnable: Boolean) {
        rg_mode.isClickable = clickEnable
        rb_taking_pictures.isEnabled = clickEnable
        rb_taking_pictures.alpha = if (clickEnable) 1f else 0.5f
        rb_video.isEnabled = clickEnable
        rb_video.alpha = if (clickEnable) 1f else 0.5f
        rb_timelapse_image.isEnabled = clickEnable
        rb_timelapse_image.alpha = if (clickEnable) 1f else 0.5f
        rb_timelapse_video.isEnabled = clickEnable
        rb_timelapse_video.alpha = if (clickEnable) 1f else 0.5f
    }

    /**
     * A failed result changes neither the shutter's working flag nor the layout.
     */
    override fun onShutterResult(result: Case.ShutterResult) {
        if (!result.success)
            return
        Log.d(
            "123->",
            "onShutterResult  action=" + result.action + "  isWorking=" + result.work + " "
        )


        // A one-shot and no action do not take their working flag from the result; no action
        // always forces the shutter to idle below.
        if (result.action != ActionOneShot && result.action != ActionNone)
            viewActionShutter.setWorking(result.work)


        // Start/Stop and AutoCapture results use shutterWorkChange, while ShutCapture and
        // LongExposure results use shutPhotoWorkChange. ActionOneShot has no branch, so a one-shot
        // result changes nothing on screen here.
        when (result.action) {
            ActionStart -> {
                shutterWorkChange(true)
            }
            ActionStop -> {
                shutterWorkChange(false)
            }
            ActionAutoCaptureStart -> {
                shutterWorkChange(true)
            }
            ActionAutoCaptureStop -> {
                shutterWorkChange(false)
            }
            ActionShutCaptureStart -> {
                shutPhotoWorkChange(true)
            }
            ActionShutCaptureStop -> {
                shutPhotoWorkChange(false)
            }
            ActionNone -> {
                viewActionShutter.setWorking(false)
                shutterWorkChange(false)
            }
            ActionLongExposureShotStart -> {
                // The long-exposure overlay stays up from the start result until the stop result.
                viewLongExposure.visibility = View.VISIBLE
                shutPhotoWorkChange(true)
            }
            ActionLongExposureShotStop -> {
                viewLongExposure.visibility = View.GONE
                shutPhotoWorkChange(false)
            }
        }
    }

    /**
     * Settings, shutter and album are enabled and dimmed together.
     */
    private fun actionViwEnable(enable: Boolean) {
        viewActionSettings.isEnabled = enable
        viewActionSettings.alpha = if (enable) 1f else 0.5f
        viewActionShutter.isEnabled = enable
        viewActionShutter.alpha = if (enable) 1f else 0.5f
        viewActionAlbum.isEnabled = enable
        viewActionAlbum.alpha = if (!enable) 0.5f else 1f
    }

    /**
     * The shutter's working flag is set back to the value the view model reports.
     */
    override fun onFailedShutter(working: Boolean) {
        viewActionShutter.setWorking(working)
    }

    /**
     * Acts only while the shutter is working, then returns it and the layout to idle.
     */
    override fun onSDCardFull() {
        if (viewActionShutter.isWorking) {
            viewActionShutter.setWorking(false)
            shutterWorkChange(false)
        }
    }

    /**
     * Settings, shutter and album are disabled while work is true and enabled again when it is
     * false.
     */
    override fun onShutter(work: Boolean) {
        actionViwEnable(!work)
    }

    override fun onResolutionChange(resolution: String) {
        viewTextRes.text = resolution
    }

    /**
     * Has the same effect as the batteryEvent lambda set in onCreate.
     */
    override fun onBatteryLevelChange(level: Int) {
        viewIconBattery.setImageLevel(level)
    }

    /**
     * Reads the requested orientation, not the current one, so it is true only after landscape has
     * been requested by the full-screen button.
     */
    fun isFullScreen(): Boolean {
        return requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The layout follows the orientation the system actually reports, not the requested one.
        setFullScreen(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
    }

    /**
     * Hides the top bar items and back button in full-screen, switches the window to immersive
     * mode, and resizes the player.
     */
    private fun setFullScreen(full: Boolean) {
        viewTextRes.visibility = if (!full) View.VISIBLE else View.GONE
        viewIconBattery.visibility = if (!full) View.VISIBLE else View.GONE
        viewTopPadding.visibility = if (!full) View.VISIBLE else View.GONE

        viewButtonBack.visibility = if (!full) View.VISIBLE else View.GONE

        // Full-screen mode, photo and time-lapse modes and a camera without voice recording hide
        // the voice toggle, as the mode handlers do.
        viewVoiceRes.visibility =
            if (!full && rb_video.isChecked && viewModel.isSupportVoiceRes) View.VISIBLE else View.GONE

        viewButtonFullScreen.isSelected = full
        // In portrait, a height of 0 with ratio "H,16:9" lets ConstraintLayout derive the height
        // from the width; for example, 1600 wide gives 900 high. Landscape clears the ratio and
        // fills the parent instead.
        val params = viewPlayer.layoutParams as ConstraintLayout.LayoutParams
        if (full) {
            window.apply {
                val winParams = attributes
                // The window flags are changed on a copy of the attributes, which is assigned back
                // so the window applies it.
                winParams.flags = winParams.flags or WindowManager.LayoutParams.FLAG_FULLSCREEN
                attributes = winParams
                addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
            }
            window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE
            params.height = ViewGroup.LayoutParams.MATCH_PARENT
            params.dimensionRatio = ""
        } else {
            window.apply {
                val winParams = attributes
                winParams.flags =
                    winParams.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN.inv()
                attributes = winParams
                clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
            }
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
            params.height = 0
            params.dimensionRatio = "H,16:9"
        }
        // Assigning the params back makes the player lay itself out again with the new size.
        viewPlayer.layoutParams = params
    }

    override fun onDestroy() {
        super.onDestroy()
        // Matches the register call in onCreate, so no events reach a destroyed activity.
        EventBus.getDefault().unregister(this)
    }

    /**
     * Work modes posted on the event bus with this tag arrive wrapped in EventCenter and take the
     * same path as view-model mode changes.
     */
    @Subscribe(tag = EVENT_MESSAGE_UPDATE_MODEL)
    fun updateWorkModel(workModeData: EventCenter<WorkMode>) {
        onWorkModeChange(workModeData.data)
    }

    companion object {
        /**
         * Tag that ties bus posts to updateWorkModel.
         */
        const val EVENT_MESSAGE_UPDATE_MODEL = 1
    }


    /**
     * Reports whether less than i ms (default 1000) has passed since the previous check, and
     * always records the current time. Example: checks at 5000 and 5600 ms give 600 < 1000, which
     * counts as fast.
     */
    private fun isFastClick(i: Int = 1000): Boolean {
        var stat = false
        val currentTime = System.currentTimeMillis()
        stat = (currentTime - lastClickTime) < i
        lastClickTime = currentTime
        return stat
    }

    override fun onBackPressed() {
        // In landscape, back returns to portrait instead of leaving the screen.
        if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
        } else {
            super.onBackPressed()
        }
    }

    //跳转到APP界面
    fun goToSystemPermissionUi() {
        // Opens the system details page for this app's package. NEW_TASK is added to the intent.
        val intent = Intent()
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS // 根据包名跳
        intent.data = Uri.fromParts("package", packageName, null)
        startActivity(intent)
    }


    /**
     * requestEachCombined gives one combined result. Granted opens the album; denied with
     * rationale offers to ask again; any other denial offers the settings page.
     */
    fun checkPermissions() {
        rxPermissions.requestEachCombined(
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
            .subscribe(object : Consumer<Permission> {
                override fun accept(permission: Permission) {
                    if (permission.granted) {
                        pushActivity(CameraAlbumActivity::class.java)
                    } else {
                        if (permission.shouldShowRequestPermissionRationale) {
                            val builder = AlertDialog.Builder(this@ControlActivity)
                            builder.setTitle(R.string.be_careful) //设置对话框标题
                            // The storage wording is used only when the result names
                            // WRITE_EXTERNAL_STORAGE; any other name gets the generic permission
                            // wording.
                            builder.setMessage(resources.getString(R.string.please_open) +
                                    (if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(
                                            permission.name
                                        )
                                    )
                                        resources.getString(R.string.storage_permission) else resources.getString(R.string.permission)) +
                                    resources.getString(R.string.without_permission_no_work)
                            ) //设置显示的内容

                            builder.setPositiveButton(
                                R.string.agree
                            ) { dialog, _ ->
                                dialog.dismiss()
                                // Agreeing runs the whole check again, which can show this dialog
                                // again after another denial.
                                checkPermissions()
                            } //确定按钮的响应事件

                            builder.setNegativeButton(
                                R.string.cancel
                            ) { dialog, _ ->
                                dialog.dismiss()
                            }

                            builder.show() //使用show()方法显示对话框
                        } else {
                            //用户选择了“不再询问”,需要引导用户到设置中心打开应用权限
                            val builder = AlertDialog.Builder(this@ControlActivity)
                            builder.setTitle(R.string.be_careful) //设置对话框标题
                            builder.setMessage(resources.getString(R.string.please_open) +
                                    (if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(
                                            permission.name
                                        )
                                    )
                                        resources.getString(R.string.storage_permission) else resources.getString(R.string.permission)) +
                                    resources.getString(R.string.without_permission_no_work)
                            ) //设置显示的内容

                            builder.setPositiveButton(
                                R.string.agree
                            ) { dialog, _ ->
                                dialog.dismiss()
                                // The system prompt will not appear again in this case, so
                                // agreeing sends the user to the app's settings page.
                                goToSystemPermissionUi()
                            } //确定按钮的响应事件

                            builder.setNegativeButton(
                                R.string.cancel
                            ) { dialog, _ -> dialog.dismiss() }

                            builder.show() //使用show()方法显示对话框
                        }
                    }
                }
            })
    }



}
