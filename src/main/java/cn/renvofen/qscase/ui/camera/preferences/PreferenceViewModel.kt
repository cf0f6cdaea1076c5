/*
 * Bridges a camera settings screen and the device: it fetches the parameter list for a work mode
 * and pushes each edited preference to the camera through case. Every change passes through
 * onPreferenceChange into setPreference. setPreference picks a camera call by preference type and
 * key inside a coroutine. It then either restores the preference and reports failure, or, for
 * settings that change other options, reloads the list and recomputes the resolution. Results
 * reach the screen only through the Event callbacks, bracketed by onLoading(true) and
 * onLoading(false). init must run first, since it sets the event that every other path uses.
 */
package cn.renvofen.qscase.ui.camera.preferences

import android.content.Context
import android.util.Log
import androidx.lifecycle.LifecycleOwner
import cn.renvofen.qscase.R
import cn.renvofen.qscase.ui.camera.CaseViewModelEvent
import cn.renvofen.qscase.ui.camera.ControlActivity
import com.dalnora.eventbuslibrary.EventBus
import com.dalnora.eventbuslibrary.meta.EventCenter
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import m.mifan.acase.core.Result
import m.mifan.acase.core.WorkMode
import m.mifan.acase.core.preferences.DialogPreference
import m.mifan.acase.core.preferences.InputPreferences
import m.mifan.acase.core.preferences.ListPreference
import m.mifan.acase.core.preferences.Preference
import m.mifan.acase.core.preferences.ResetPreference
import m.mifan.acase.core.preferences.ResultFeedback
import m.mifan.acase.core.preferences.SDCardPreference
import m.mifan.acase.core.preferences.SwitchPreference
import m.mifan.acase.core.viewmodel.CaseViewModel
import m.mifan.acase.icatch.CAPTURE_ISO
import m.mifan.acase.icatch.CAR_MODE
import m.mifan.acase.icatch.DELAYED_PHOTO
import m.mifan.acase.icatch.EXPOSURE_COMPENSATION
import m.mifan.acase.icatch.FAST_MOTION_MOVIE
import m.mifan.acase.icatch.IMAGE_BEAUTIFY
import m.mifan.acase.icatch.IMAGE_FLIP
import m.mifan.acase.icatch.IMAGE_QUALITY
import m.mifan.acase.icatch.IMAGE_SHARPNESS
import m.mifan.acase.icatch.IMAGE_SIZE
import m.mifan.acase.icatch.IMAGE_STABILIZATION
import m.mifan.acase.icatch.LONG_EXPOSURE
import m.mifan.acase.icatch.METERING_MODE
import m.mifan.acase.icatch.MOTION_DETECT
import m.mifan.acase.icatch.NEW_SLOW_MOTION
import m.mifan.acase.icatch.POWER_ON_AUTO_RECORD
import m.mifan.acase.icatch.SCREEN_SAVER
import m.mifan.acase.icatch.VIDEO_FILE_LENGTH
import m.mifan.acase.icatch.VIDEO_FLIP
import m.mifan.acase.icatch.VIDEO_QUALITY
import m.mifan.acase.icatch.VIDEO_SIZE

/**
 * Registered as a Preference.PreferenceChangeEvent, so the preference widgets hand their edits
 * straight to this object. All camera access goes through case, and all work runs in coroutines
 * started on scope.
 */
class PreferenceViewModel(
    lifecycleOwner: LifecycleOwner,
    context: Context
) : CaseViewModel(lifecycleOwner, context), Preference.PreferenceChangeEvent {

    /**
     * Set only by init; reading it earlier, for example from onPreferenceChange before init,
     * throws UninitializedPropertyAccessException as lateinit requires.
     */
    private lateinit var event: Event

    fun init(event: Event, currentMode:Int) {
        // Stored before loading because loadPreferences calls event straight away.
        this.event = event
        loadPreferences(currentMode)
    }

    /**
     * Turns loading on, then in a coroutine asks case for the list of the given mode, passed as a
     * string (3 becomes "3"), and hands it to onLoadPreferences. The completion handler turns
     * loading off in every outcome. It also gets a non-null cause on failure or cancellation, and
     * then the generic failure message is shown.
     */
    private fun loadPreferences(currentMode:Int) {
        event.onLoading(true)
        scope.launch {
            event.onLoadPreferences(case.getParameterList(currentMode.toString(),context))
            // Keeps the loading state up another 500 ms after the list is delivered, since loading
            // is only switched off once the coroutine completes.
            delay(500)
        }.invokeOnCompletion {
            it?.printStackTrace()
            event.onLoading(false)
            if (it != null) {
                event.onShowMessage(R.string.case_ui_core_operation_failed)
                it.printStackTrace()
            }
        }
    }

    /**
     * Rewritten after every successful change from case.isResolutionParameter for its key; a
     * failed change returns early and keeps the old value.
     */
    private var needChangeWorkMode  = false

    /**
     * Runs one change as a coroutine: the when below yields a Result, and action marks changes
     * after which other options may differ. A failed Result restores the widget and stops; a
     * successful one may reload, then ends after a 500 ms pause. Loading is switched on here and
     * off in each of those two endings.
     */
    private fun setPreference(preference: Preference) {
        println("123->" + "  setPreference:cmd=${preference.key} ,value=${preference.setValue}")
        event.onLoading(true)
        scope.launch {

                // set when the parameter list has to be reloaded afterwards
                var action = false
                // Each branch ends in the Result it returns. Unknown keys or preference types give
                // Result(true, 0): counted as success with no camera call, so nothing is restored
                // and no message appears.
                val result = when (preference) {
                    is SDCardPreference -> {
                        // Formatting and reset both show success and set action, so the list is
                        // reloaded to show the device's new state.
                        val result = case.formatSDCard()
                        action = result.success
                        if (action) {
                            event.onShowMessage(R.string.success)
                        }
                        result
                    }
                    is ResetPreference -> {
                        val result = case.reset()
                        action = result.success
                        if (action) {
                            event.onShowMessage(R.string.success)
                        }
                        result
                    }
                    is InputPreferences -> {
                        // Wi-Fi name and password are sent as typed; a successful write triggers a
                        // reload.
                        when (preference.key) {
                            "wifi_name" -> {
                                val result = case.setWifiName(preference.setValue)
                                action = result.success
                                result
                            }
                            "wifi_password" -> {
                                val result = case.setWifiPassword(preference.setValue)
                                action = result.success
                                result
                            }
                            else -> Result(true, 0)
                        }
                    }
                    is DialogPreference -> {
                        when (preference.key) {
                            "sync_time" -> {
                                val result = case.syncTime()
                                // Only a sync the camera took shows success; a failed result goes
                                // through the restore path below.
                                if (result.success) {
                                    event.onShowMessage(R.string.success)
                                }
                                result
                            }
                            "clean_cache" -> {
                                // Only shows the message; no camera call is made here.
                                event.onShowMessage(R.string.success_clean_cache)
                                Result(true, 0)
                            }
                            else -> {
                                Result(true, 0)
                            }
                        }
                    }
                    is ListPreference -> {
                        // Most keys map one-to-one onto a parameter id. Of these, only video_size,
                        // slow_motion, time_lapse_mode and video_or_image_size set action, so only
                        // they reload the list.
                        when (preference.key) {
                            "video_file_length" -> case.setParameterValueById(VIDEO_FILE_LENGTH,preference.setValue)
                            "video_quality" -> case.setParameterValueById(VIDEO_QUALITY,preference.setValue)
                            "video_size" -> {
                                val result = case.setParameterValueById(VIDEO_SIZE,preference.setValue)
                                action = result.success
                                result
                            }
                            "slow_motion" -> {
                                val result = case.setParameterValueById(NEW_SLOW_MOTION,preference.setValue)
                                action = result.success
                                result
                            }
                            "image_sharpness" -> case.setParameterValueById(IMAGE_SHARPNESS,preference.setValue)
                            "image_beautify" -> case.setParameterValueById(IMAGE_BEAUTIFY,preference.setValue)
                            "long_exposure" -> case.setParameterValueById(LONG_EXPOSURE,preference.setValue)
                            "image_size" -> case.setParameterValueById(IMAGE_SIZE,preference.setValue)
                            "image_quality" -> case.setParameterValueById(IMAGE_QUALITY,preference.setValue)
                            "capture_iso" -> case.setParameterValueById(CAPTURE_ISO,preference.setValue)
                            "metering_mode" -> case.setParameterValueById(METERING_MODE,preference.setValue)
                            "capture_delay" -> case.setParameterValueById(DELAYED_PHOTO,preference.setValue)
                            "exposure_compensation" -> case.setParameterValueById(EXPOSURE_COMPENSATION,preference.setValue)
                            "time_lapse_mode" -> {
                                val value = preference.setValue
                                // "0" selects work mode 7 and any other value selects 8. On
                                // success the new mode is posted on the EventBus so other screens
                                // can follow the change.
                                val workMode =  if(value == "0") 7 else 8
                                val result = case.setWorkMode(WorkMode(workMode, "$workMode"))
                                if(result.success){
                                    EventBus.getDefault().post(
                                        EventCenter(
                                        ControlActivity.EVENT_MESSAGE_UPDATE_MODEL,
                                        WorkMode(workMode, "$workMode"))
                                    )
                                }
                                action = result.success
                                result
                            }
                            "time_lapse_duration" -> case.setTimeLapseDuration(preference.setValue.toInt())
                            "screen_saver" -> case.setParameterValueById(SCREEN_SAVER,preference.setValue)
                            "date_stamp" -> case.setDateStamp(preference.setValue.toInt())
                            "white_balance" -> case.setWhiteBalance(preference.setValue.toInt())
                            "power_supply" -> case.setLightFrequency(preference.setValue.toInt())
                            "shoot" -> {
                                // Burst shooting and time-lapse interval exclude each other: a
                                // non-zero interval is set back to 0 before the burst count is
                                // written, and that reset's result is not checked. Example:
                                // interval 10 and value "3" give setTimeLapseInterval(0) then
                                // setBurstNumber(3). A non-numeric value makes toInt throw
                                // NumberFormatException.
                                val time = case.getCurrentTimeLapseInterval()
                                if(time != 0){
                                    case.setTimeLapseInterval(0)
                                }
                                case.setBurstNumber(preference.setValue.toInt())
                            }
                            "time_lapse_interval" -> {
                                // The reverse rule: a non-zero interval clears the burst count
                                // first, while "0" writes the interval alone and leaves any burst
                                // count as it was. Example: "5" gives setBurstNumber(0) then
                                // setTimeLapseInterval(5).
                                val value = preference.setValue.toInt()
                                if(value != 0){
                                    case.setBurstNumber(0)
                                }
                                case.setTimeLapseInterval(preference.setValue.toInt())
                            }
                            "fast_motion_movie" -> case.setParameterValueById(FAST_MOTION_MOVIE,preference.setValue)
                            "video_or_image_size" -> {
                                // The work mode is read at the time of the change, so the same
                                // widget writes a different parameter after a mode switch.
                                val workModeKey = case.currentWorkMode.key
                                // In work modes 7, 9 and 3 this setting writes the image size, as
                                // image_size does. Other modes write the video size, as video_size
                                // does, and only that branch triggers a reload.
                                if(workModeKey == 7 || workModeKey == 9 || workModeKey == 3){
                                    case.setParameterValueById(IMAGE_SIZE,preference.setValue)
                                }else{
                                    val result = case.setParameterValueById(VIDEO_SIZE,preference.setValue)
                                    action = result.success
                                    result
                                }
                            }
                            else -> Result(true, 0)
                        }
                    }
                    is SwitchPreference -> {
                        when (preference.key) {
                            "image_flip" -> {
                                // Image flip and video flip are kept mutually exclusive: the other
                                // flip is switched off first when it reads "1". The result of that
                                // first write is not checked; only the second write decides success.
                                val v = case.getPropertyValueById(VIDEO_FLIP)
                                if (v == "1") {
                                    case.setParameterValue(VIDEO_FLIP.toString(),"0")
                                }
                                val result = case.setParameterValue(IMAGE_FLIP.toString(),preference.setValue)
                                action = result.success
                                result
                            }
                            "video_flip" -> {
                                // Mirror of image_flip: clears image flip before writing video flip.
                                val value = case.getPropertyValueById(IMAGE_FLIP)
                                if (value == "1") {
                                    case.setParameterValue(IMAGE_FLIP.toString(),"0")
                                }
                                val result = case.setParameterValue(VIDEO_FLIP.toString(),preference.setValue)
                                action = result.success
                                result
                            }
                            "motion_detecting" -> case.setParameterValue(MOTION_DETECT.toString(),preference.setValue)
                            "image_stabilization" -> {
                                // The offered values are read synchronously, so the check below
                                // decides before any write is made.
                                val values = case.getPropertyStringValuesSync(IMAGE_STABILIZATION)
                                Log.d("123->","image_stabilization "+values.toString())
                                // Stabilization is treated as unsupported when it offers at
                                // most one value for the current size, because with a single
                                // choice there is nothing to switch to.
                                if (values.isEmpty() || values.size <= 1) {
                                    Log.d("123->","image_stabilization 不支持")
                                    event.onShowMessage(R.string.current_size_not_support_image_stabilization)
                                    // -1234: the user has already been told why it failed
                                    Result(false,-1234)
                                }else{
                                    Log.d("123->","image_stabilization 支持")
                                    case.setParameterValue(IMAGE_STABILIZATION.toString(),preference.setValue)
                                }
                            }
                            "driving_mode" -> case.setParameterValue(CAR_MODE.toString(),preference.setValue)
                            "power_on_auto_record" -> case.setParameterValue(POWER_ON_AUTO_RECORD.toString(),preference.setValue)
                            else -> Result(true, 0)
                        }
                    }
                    else -> {
                        Result(true, 0)
                    }
            }

            // Failure path: the widget goes back to its old value through restore and loading ends
            // at once, with no 500 ms pause. Code -1234 skips the generic message because a
            // specific one was already shown.
            if (!result.success) {
                preference.restore()
                event.onLoading(false)
                if (result.code != -1234) {
                    event.onShowMessage(R.string.case_ui_core_operation_failed)
                }
                return@launch
            }

            // The reload asks for the list with "-1" instead of a mode number. The resolution is
            // then looked up from the current work mode's value and passed with that mode's key to
            // resolutionChange.
            if (action) {
                event.onLoadPreferences(case.getParameterList("-1",context))
                val currentWorkMode = case.currentWorkMode
                val resolution = case.getResolution(currentWorkMode.value)
                case.resolutionChange(resolution,case.currentWorkMode.key)
            }

                needChangeWorkMode = case.isResolutionParameter(preference.key)

            // Same 500 ms hold as in loadPreferences before loading is switched off on the success
            // path.
            delay(500)
            event.onLoading(false)
        }
    }

    /**
     * Ignores restore and resultFeedback: every change is applied through setPreference, and
     * failures are undone there with preference.restore.
     */
    override fun onPreferenceChange(
        preference: Preference,
        restore: Boolean,
        resultFeedback: ResultFeedback?
    ) {
        setPreference(preference)
    }

    /**
     * Callbacks to the screen. onLoading and onShowMessage, called throughout, are not declared
     * here, so they come through CaseViewModelEvent.
     */
    interface Event : CaseViewModelEvent {

        fun onFinish()

        /**
         * Receives the full list after init and again after every change that sets action.
         */
        fun onLoadPreferences(list: List<Preference>)
    }
}
