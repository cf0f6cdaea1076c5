/*
 * Drives PreferencesActivity under Robolectric with the StandInCamera connected, opening it with a
 * work mode as the "currentMode" Int extra. Each test checks that the camera's values and mode
 * follow what the rows do. open waits until the PreferenceAdapter has rows; row scrolls to a
 * preference by key and returns its item view. summary reads the text of that view, and pick opens
 * the row's ListDialog and clicks the entry that holds a given value. Camera changes are then
 * awaited with waitUntil. ModeReceiver collects the WorkMode events the screen posts on the
 * default EventBus.
 */
package cn.renvofen.qscase.ui.camera.preferences

import android.content.Intent
import android.os.Looper
import android.text.InputType
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import cn.renvofen.qscase.R
import cn.renvofen.qscase.connectToStandInCamera
import cn.renvofen.qscase.waitUntil
import cn.renvofen.qscase.ui.camera.preferences.widget.HeaderView
import cn.renvofen.qscase.ui.camera.preferences.widget.ListDialog
import com.dalnora.eventbuslibrary.EventBus
import com.dalnora.eventbuslibrary.Subscribe
import com.dalnora.eventbuslibrary.meta.EventCenter
import com.icatchtek.reliant.customer.StandInCamera
import m.mifan.acase.core.WorkMode
import m.mifan.acase.core.preferences.InputPreferences
import m.mifan.acase.core.preferences.ListPreference
import m.mifan.acase.core.preferences.PreferenceAdapter
import m.mifan.acase.icatch.CAMERA_ESSID
import m.mifan.acase.icatch.IMAGE_SHARPNESS
import m.mifan.acase.icatch.MOTION_DETECT
import m.mifan.acase.icatch.VIDEO_QUALITY
import m.mifan.ui.widget.SwitchImageView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PreferencesActivityTest {
    private val camera get() = StandInCamera.get()
    private lateinit var controller: ActivityController<PreferencesActivity>
    private val screen get() = controller.get()
    /**
     * Looked up on each access, so it follows the activity that controller currently holds,
     * including after recreate.
     */
    private val adapter get() = screen.findViewById<RecyclerView>(R.id.viewRecyclerView).adapter as PreferenceAdapter

    @Before
    fun connect() {
        connectToStandInCamera()
    }

    private fun open(mode: Int) {
        val intent = Intent(RuntimeEnvironment.getApplication(), PreferencesActivity::class.java).putExtra("currentMode", mode)
        controller = Robolectric.buildActivity(PreferencesActivity::class.java, intent).setup()
        waitUntil { adapter.itemCount > 0 }
    }

    private fun row(key: String): View {
        val list = screen.findViewById<RecyclerView>(R.id.viewRecyclerView)
        // For an unknown key indexOfFirst gives -1, no view holder is found, and the !! below
        // throws.
        val position = adapter.data.indexOfFirst { it.key == key }
        list.scrollToPosition(position)
        // A scroll only takes effect once layout runs on the looper, so 50 ms of looper time
        // passes before the holder is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun summary(key: String) = row(key).findViewById<TextView>(R.id.viewTextSummary).text.toString()

    private fun pick(key: String, value: String) {
        row(key).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // single fails unless exactly one ListDialog fragment is attached.
        val dialog = screen.supportFragmentManager.fragments.filterIsInstance<ListDialog>().single()
        val pref = adapter.findPreference(key) as ListPreference
        // The clicked position is the value's index in the preference's entries, so callers name
        // values rather than positions.
        dialog.requireView().findViewById<ListView>(R.id.viewListView).performItemClick(null, pref.findIndexOfValue(value), 0)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun theListLoadsForEachModeAndTheCameraFollowsTheMode() {
        // Each pair is a mode and the title expected on the first row. Modes 8 and 7 both head
        // "Time-lapse", and every pass builds a new activity.
        for ((mode, header) in listOf(3 to "Photo", 42 to "Video", 8 to "Time-lapse", 7 to "Time-lapse")) {
            open(mode)
            assertEquals(mode, camera.mode())
            assertEquals(header, adapter.data.first().title)
            // The first row is drawn as a HeaderView.
            assertTrue(row(adapter.data.first().key) is HeaderView)
        }
        // time-lapse photo: the size entry is the image size, and the video flip is left out
        assertEquals("4000x3000", summary("video_or_image_size"))
        assertEquals(null, adapter.findPreference("video_flip"))
    }

    @Test
    fun listSwitchAndInputChangesReachTheCamera() {
        open(42)
        pick("video_quality", "2")
        waitUntil { camera.intValue(VIDEO_QUALITY) == 2 }
        // The row's summary shows the chosen value.
        assertEquals("2", summary("video_quality"))

        // Tapping a switch row toggles it: the camera's MOTION_DETECT becomes 1 and the row's
        // switch icon turns checked.
        row("motion_detecting").performClick()
        waitUntil { camera.intValue(MOTION_DETECT) == 1 }
        assertTrue(row("motion_detecting").findViewById<SwitchImageView>(R.id.viewIconSwitch).isChecked)

        row("wifi_name").performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        (dialog.findViewById<ViewGroup>(R.id.custom)!!.getChildAt(0) as EditText).setText("MY-CAM")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil { camera.stringValue(CAMERA_ESSID) == "MY-CAM" }

        (adapter.findPreference("wifi_password") as InputPreferences).digits = "0123456789"
        row("wifi_password").performClick()
        val digits = (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<ViewGroup>(R.id.custom)!!.getChildAt(0) as EditText
        assertEquals(InputType.TYPE_CLASS_NUMBER, digits.inputType and InputType.TYPE_MASK_CLASS)
    }

    @Test
    fun anOpenListClosesWhenTheScreenIsRecreated() {
        open(42)
        row("video_quality").performClick()
        shadowOf(Looper.getMainLooper()).idle()
        controller.recreate()
        shadowOf(Looper.getMainLooper()).idle()
        // Recreating the screen leaves no ListDialog fragment attached.
        assertTrue(screen.supportFragmentManager.fragments.none { it is ListDialog })
    }

    @Test
    fun aRefusedChangeRestoresTheLastValueTheCameraTook() {
        open(3)
        pick("image_sharpness", "2")
        waitUntil { camera.intValue(IMAGE_SHARPNESS) == 2 }
        // Waits for pick's dialog to close before the row is tapped again.
        waitUntil { !ShadowDialog.getLatestDialog().isShowing }

        // the camera refuses a value it does not support; the dialog sets it as a pick would
        row("image_sharpness").performClick()
        val pref = adapter.findPreference("image_sharpness") as ListPreference
        // Sets an unsupported value straight on the preference and notifies, as a pick from the
        // dialog would.
        pref.entryValue = "9"
        pref.notifyChange()
        waitUntil { ShadowToast.getTextOfLatestToast() == "Operation failed" }
        assertEquals("2", pref.entryValue)
        assertEquals("2", summary("image_sharpness"))
        // The preference, its summary and the camera all keep "2", the last value the camera
        // accepted.
        assertEquals(2, camera.intValue(IMAGE_SHARPNESS))
    }

    private fun format() {
        row("sdcard_format").performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The confirmation dialog must show this exact warning before anything is erased.
        assertEquals("Formatting erases every file on the SD card. Format it?", dialog.findViewById<TextView>(android.R.id.message)!!.text)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
    }

    @Test
    fun formatSdCardErasesTheCardAndFailsWithoutOne() {
        camera.addFile(StandInCamera.TYPE_PHOTO, 0)
        open(42)
        // With the card removed, formatting fails with the "Operation failed" toast.
        camera.removeSdCard()
        format()
        waitUntil { ShadowToast.getTextOfLatestToast() == "Operation failed" }

        camera.insertSdCard()
        format()
        waitUntil { ShadowToast.getTextOfLatestToast() == "Done" }
        // Once the card is back, formatting succeeds and the file added at the start is gone.
        assertTrue(camera.files().isEmpty())
    }

    class ModeReceiver {
        var mode: WorkMode? = null

        /**
         * Receives only events posted with tag 1, whose data is the new WorkMode.
         */
        @Subscribe(tag = 1)
        fun onModeChange(event: EventCenter<WorkMode>) {
            mode = event.data
        }
    }

    @Test
    fun aTimeLapseModeChangeReachesTheControlScreenAndReloadsTheList() {
        val receiver = ModeReceiver()
        // Registered before the screen opens, so the mode event is caught. The finally block
        // unregisters it so the shared default bus does not keep it for later tests.
        EventBus.getDefault().register(receiver)
        try {
            open(8)
            assertEquals("Video size", adapter.findPreference("video_or_image_size")!!.title)
            // Picking "0" switches the camera to mode 7. The screen posts a WorkMode with key 7,
            // and the list reloads with "Image size" and without video_flip.
            pick("time_lapse_mode", "0")
            waitUntil { receiver.mode != null && adapter.findPreference("video_or_image_size")!!.title == "Image size" }
            assertEquals(7, receiver.mode!!.key)
            assertEquals(7, camera.mode())
            assertFalse(adapter.data.any { it.key == "video_flip" })
        } finally {
            EventBus.getDefault().unregister(receiver)
        }
    }
}
