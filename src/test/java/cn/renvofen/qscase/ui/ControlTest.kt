/*
 * Tests ControlActivity on a camera connected by connectToStandInCamera: the opening state read
 * from the camera, live-view restart on a new surface, photo, video and time-lapse capture, zoom,
 * the voice toggle, full screen, the settings round trip, battery polling, the album permission
 * and Wi-Fi loss. Camera work runs on IO threads and comes back through the main looper, so tests
 * wait with waitUntil rather than a plain idle. Clicks go through click, which sleeps a second
 * first, so each click costs real time.
 */
package cn.renvofen.qscase.ui

import android.Manifest
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import cn.renvofen.qscase.R
import cn.renvofen.qscase.connectToStandInCamera
import cn.renvofen.qscase.waitUntil
import cn.renvofen.qscase.ui.camera.CameraBatteryStatus
import cn.renvofen.qscase.ui.camera.ControlActivity
import cn.renvofen.qscase.ui.camera.album.CameraAlbumActivity
import cn.renvofen.qscase.ui.camera.preferences.PreferencesActivity
import cn.renvofen.qscase.ui.widget.ShutterButton
import cn.renvofen.qscase.ui.widget.ZoomRateView
import com.dalnora.eventbuslibrary.EventBus
import com.dalnora.eventbuslibrary.meta.EventCenter
import com.icatchtek.reliant.customer.StandInCamera
import kotlinx.coroutines.MainScope
import m.mifan.acase.core.CaseManager
import m.mifan.acase.core.WorkMode
import m.mifan.acase.icatch.IcatchCase
import m.mifan.acase.icatch.IcatchPreViewSurfaceView
import m.mifan.acase.icatch.VOICE_REC
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ControlTest {
    /**
     * A getter, so it reads the camera that connectToStandInCamera has just reset.
     */
    private val camera get() = StandInCamera.get()
    private lateinit var controller: ActivityController<ControlActivity>
    private val control get() = controller.get()

    @Before
    fun openOnTheCamera() {
        connectToStandInCamera()
        controller = Robolectric.buildActivity(ControlActivity::class.java).setup()
        // Setup ends only once the resolution text is filled in and the video radio is checked,
        // which needs the camera's state to have come back.
        waitUntil { text(R.id.viewTextRes).isNotEmpty() && radio(R.id.rb_video).isChecked }
    }

    @After
    fun close() {
        // Pause, stop and destroy close the activity after each test unless it is already
        // destroyed.
        if (!control.isDestroyed) controller.pause().stop().destroy()
    }

    private fun <T : View> view(id: Int) = control.findViewById<T>(id)
    private fun text(id: Int) = view<TextView>(id).text.toString()
    private fun radio(id: Int) = view<RadioButton>(id)
    private val shutter get() = view<ShutterButton>(R.id.viewActionShutter)
    private val zoom get() = view<ZoomRateView>(R.id.zoomRateView)

    /** Clicks apart from each other, as the screen drops a click within a second of the last one. */
    private fun click(id: Int) {
        Thread.sleep(1000)
        view<View>(id).performClick()
    }

    private fun switchMode(id: Int) {
        click(id)
        // Done only when both hold; the checked radio alone could show before rb_video is enabled
        // again.
        waitUntil { radio(id).isChecked && radio(R.id.rb_video).isEnabled }
    }

    @Test
    fun opensWithTheCamerasStateAndPollsTheBattery() {
        assertEquals("1920x1080 30", text(R.id.viewTextRes))
        assertFalse(shutter.isCapture)
        assertTrue(view<View>(R.id.viewVoiceRes).let { it.isShown && it.isSelected })
        // Child 1 of ZoomRateView is its SeekBar; zoomStepsInAndOut clicks children 2 and 0 to
        // step in and out.
        assertEquals(30, zoom.getChildAt(1).let { (it as android.widget.SeekBar).max })
        waitUntil { view<ImageView>(R.id.viewIconBattery).drawable.level == 1 }
        // No tap follows: the battery icon changes through polling alone, so waitUntil has to keep
        // pumping the looper.
        camera.setBatteryLevel(5)
        waitUntil { view<ImageView>(R.id.viewIconBattery).drawable.level == 0 }
    }

    @Test
    fun theLiveViewStartsAgainWhenItsSurfaceComesBack() {
        val preview = view<ViewGroup>(R.id.viewPlayer).getChildAt(0) as IcatchPreViewSurfaceView
        val holder = shadowOf(preview).fakeSurfaceHolder
        val stream = (CaseManager.activeCase as IcatchCase).getPreviewClient()
        // The surface callbacks are called by hand on the shadow's holder.
        holder.callbacks.forEach { it.surfaceCreated(holder) }
        waitUntil { stream.isStreaming }
        holder.callbacks.forEach { it.surfaceDestroyed(holder) }
        // Losing the surface stops the stream and shuts down the view's thread pool, yet the next
        // surfaceCreated still starts streaming.
        waitUntil { !stream.isStreaming && preview.fixedThreadPool.isShutdown }
        holder.callbacks.forEach { it.surfaceCreated(holder) }
        waitUntil { stream.isStreaming }
    }

    @Test
    fun photoModeCapturesAPhoto() {
        switchMode(R.id.rb_taking_pictures)
        // The switch shows on the camera too, not only in the radio.
        assertEquals(StandInCamera.MODE_PHOTO, camera.mode())
        assertTrue(shutter.isCapture)
        assertFalse(view<View>(R.id.viewVoiceRes).isShown)

        click(R.id.viewActionShutter)
        // A shot adds one file to the camera; the confirming toast comes later, through the main
        // looper.
        waitUntil { camera.files().size == 1 }
        waitUntil { ShadowToast.getTextOfLatestToast() == "Photo taken" }
    }

    @Test
    fun videoShutterStartsTheRecTimerAndStopsIt() {
        click(R.id.viewActionShutter)
        // Prefix only, so any timer value from 00:00 to 00:09 passes.
        waitUntil { shutter.isWorking && text(R.id.viewTextRecStatus).startsWith("Rec 00:0") }
        assertTrue(camera.isRecording)
        // The album button is gone while recording.
        assertEquals(View.GONE, view<View>(R.id.viewActionAlbum).visibility)

        click(R.id.viewActionShutter)
        waitUntil { !shutter.isWorking }
        assertFalse(camera.isRecording)
        assertEquals(View.GONE, view<View>(R.id.viewTextRecStatus).visibility)
        // Stopping the recording leaves exactly one file on the camera.
        assertEquals(1, camera.files().size)
    }

    @Test
    fun timeLapseVideoStopsWhenTheCameraReportsIt() {
        switchMode(R.id.rb_timelapse_video)
        assertEquals(StandInCamera.MODE_TIMELAPSE_VIDEO, camera.mode())
        click(R.id.viewActionShutter)
        waitUntil { shutter.isWorking }
        assertTrue(camera.isTimeLapseRunning)
        click(R.id.viewActionShutter)
        // The stop completes when the camera reports it, and the album button is shown again then.
        waitUntil { !shutter.isWorking && view<View>(R.id.viewActionAlbum).isShown }
        assertEquals(1, camera.files().size)
    }

    @Test
    fun zoomStepsInAndOut() {
        // Progress counts from the camera's minimum zoom: a ratio of MIN_ZOOM + 3 shows as
        // progress 3.
        assertEquals(0, zoom.progress)
        zoom.getChildAt(2).performClick()
        waitUntil { zoom.progress > 0 }
        assertEquals(camera.zoomRatio() - StandInCamera.MIN_ZOOM, zoom.progress)
        zoom.getChildAt(0).performClick()
        waitUntil { zoom.progress == 0 }
        assertEquals(StandInCamera.MIN_ZOOM, camera.zoomRatio())
    }

    @Test
    fun voiceToggleSwitchesTheCamerasVoiceRecording() {
        click(R.id.viewVoiceRes)
        // Deselecting the toggle must also reach the camera, where VOICE_REC then reads 0.
        waitUntil { !view<View>(R.id.viewVoiceRes).isSelected }
        assertEquals(0, camera.intValue(VOICE_REC))
    }

    @Test
    fun fullScreenAndBackFromIt() {
        // Robolectric does not apply the manifest's orientation at launch as Android does.
        control.requestedOrientation = control.packageManager.getActivityInfo(control.componentName, 0).screenOrientation
        // Full screen asks for sensor landscape; the configuration change below is applied by hand
        // to stand for the rotation that follows the request.
        click(R.id.viewButtonFullScreen)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, control.requestedOrientation)
        controller.configurationChange(Configuration(control.resources.configuration).apply { orientation = Configuration.ORIENTATION_LANDSCAPE })
        assertEquals(View.GONE, view<View>(R.id.viewButtonBack).visibility)
        // In landscape the back button hides and the player fills its parent's height.
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, view<View>(R.id.viewPlayer).layoutParams.height)

        // Back from full screen returns to portrait instead of finishing.
        control.onBackPressed()
        assertFalse(control.isFinishing)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, control.requestedOrientation)
        controller.configurationChange(Configuration(control.resources.configuration).apply { orientation = Configuration.ORIENTATION_PORTRAIT })
        assertTrue(view<View>(R.id.viewButtonBack).isShown)
    }

    @Test
    fun settingsOpenWithTheModeAndATimeLapseModeSetThereComesBack() {
        click(R.id.viewActionSettings)
        val settings = shadowOf(control).nextStartedActivity
        assertEquals(PreferencesActivity::class.java.name, settings.component!!.className)
        // The screen's current mode goes to the settings as the currentMode extra.
        assertEquals(42, settings.getIntExtra("currentMode", 0))
        // Settings report a new mode back through EventBus; the post is handled at once, so the
        // radio is checked without idling.
        EventBus.getDefault().post(EventCenter(ControlActivity.EVENT_MESSAGE_UPDATE_MODEL, WorkMode(7, "7")))
        assertTrue(radio(R.id.rb_timelapse_image).isChecked)
        assertTrue(shutter.isCapture)
        EventBus.getDefault().post(EventCenter(ControlActivity.EVENT_MESSAGE_UPDATE_MODEL, WorkMode(43, "43")))
        assertTrue(radio(R.id.rb_timelapse_video).isChecked)
        assertTrue(shutter.isEnabled)
    }

    @Test
    fun batteryPollingStoppedWhileAQueryIsUnderwayStaysStopped() {
        var reports = 0
        // A status object made directly on a MainScope, apart from the activity, counting its
        // reports.
        val status = CameraBatteryStatus(MainScope()) { reports++ }
        status.start()
        // Stopped right after start, while its first query may still be running.
        status.stop()
        // 60 rounds of 200 ms give 12 s of main-looper time, with short real sleeps for the IO
        // threads, and not one report may arrive.
        repeat(60) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
            Thread.sleep(5)
        }
        assertEquals(0, reports)
    }

    @Test
    fun albumOpensOnceStoragePermissionIsGranted() {
        // The first album tap only asks for storage permission.
        click(R.id.viewActionAlbum)
        val request = shadowOf(control).lastRequestedPermission
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions.single())
        shadowOf(control.application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // The grant result is handed to the activity by hand, as no permission dialog is shown.
        control.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(CameraAlbumActivity::class.java.name, shadowOf(control).nextStartedActivity.component!!.className)
    }

    @Test
    fun losingTheWifiClosesTheScreen() {
        val connectivity = control.getSystemService(ConnectivityManager::class.java)
        // Every registered callback hears the loss, so whichever one the screen registered runs.
        shadowOf(connectivity).networkCallbacks.forEach { it.onLost(ShadowNetwork.newInstance(7)) }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        assertEquals("The camera is disconnected", ShadowToast.getTextOfLatestToast())
        // Losing Wi-Fi ends the screen with a toast instead of leaving it on a lost link.
        assertTrue(control.isFinishing)
    }
}
