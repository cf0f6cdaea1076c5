/*
 * Checks CameraAlbumActivity under Robolectric against the StandInCamera, which each test fills
 * with photo and video files through addFile before calling open. Listing, thumbnails, downloads
 * and deletes finish off the main thread, so every check waits in waitFor: that helper runs the
 * main looper in a loop until a condition over the shown page holds. The page helpers take the tab
 * page whose menu is visible, its adapter's file names and its attached cell views. clickMenu and
 * confirm then act on toolbars and on the latest dialog. Glide is torn down after each test so no
 * thumbnail state carries into the next one.
 */
package cn.renvofen.qscase.ui.camera.album

import android.content.DialogInterface
import android.os.Looper
import android.view.SurfaceView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import cn.renvofen.caeuicore.album.MediaStorage
import cn.renvofen.caeuicore.album.page.adapter.GroupAlbumAdapter
import cn.renvofen.caeuicore.album.page.fragment.RemoteAlbumPageFragment
import cn.renvofen.caeuicore.album.page.fragment.RemoteAlbumPreviewFragment
import cn.renvofen.qscase.R
import cn.renvofen.qscase.connectToStandInCamera
import cn.renvofen.qscase.ui.album.CameraMediaItemViewWrapper
import cn.renvofen.qscase.ui.camera.preview.RemoteAlbumPreviewFragmentWrapper
import com.bumptech.glide.Glide
import com.google.android.material.tabs.TabLayout
import com.icatchtek.reliant.customer.StandInCamera
import m.mifan.acase.icatch.IcatchVideoPlayerActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CameraAlbumTest {
    /**
     * A getter, so each access calls StandInCamera.get() again rather than keeping one instance in
     * a field.
     */
    private val camera get() = StandInCamera.get()
    /**
     * Set only by open; reading activity before open throws UninitializedPropertyAccessException.
     */
    private lateinit var controller: ActivityController<CameraAlbumActivity>
    private val activity get() = controller.get()

    @Before
    fun connect() {
        connectToStandInCamera()
    }

    @After
    fun forgetThumbnails() = Glide.tearDown() // the stand-in's file handles start again in each test

    /**
     * setup() takes the activity through create, start and resume. The wait then holds until at
     * least one cell is attached, so calling open on a camera with no files would time out after
     * ten seconds.
     */
    private fun open() {
        controller = Robolectric.buildActivity(CameraAlbumActivity::class.java).setup()
        waitFor { cells().isNotEmpty() }
    }

    /** Runs the main looper (all of it, or one task at a time) until condition holds. */
    private fun waitFor(oneTask: Boolean = false, condition: () -> Boolean) {
        // A wall-clock deadline of 10,000 ms; once it passes, check throws
        // IllegalStateException("timed out") and fails the test.
        val end = System.currentTimeMillis() + 10_000
        val looper = shadowOf(Looper.getMainLooper())
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            // By default each round advances the looper clock 50 ms and runs every task that is
            // due. With oneTask it runs just one queued task, so the condition sees every state in
            // between. On an idle looper that round does nothing and only the sleep passes, which
            // gives background threads time to post.
            if (!oneTask) looper.idleFor(Duration.ofMillis(50)) else if (!looper.isIdle) looper.runOneTask()
            Thread.sleep(5)
        }
    }

    /** The RecyclerView of the page that shows. */
    private fun pageFragment() = activity.supportFragmentManager.fragments.filterIsInstance<CameraAlbumFragment>()
        .single().childFragmentManager.fragments.single { it.isMenuVisible }
    /**
     * Goes through pageFragment, which takes the single CameraAlbumFragment and then the one child
     * page with isMenuVisible true; single throws if there are none or several. The view is looked
     * up on every call, so it follows tab switches and recreation.
     */
    private fun page() = pageFragment().requireView().findViewById<RecyclerView>(R.id.viewRecyclerView)

    /**
     * Names come from the adapter's item list, so they include items not yet laid out. cells, by
     * contrast, counts only attached children that are CameraMediaItemViewWrapper.
     */
    private fun names() = (page().adapter as GroupAlbumAdapter<*>).getItemList().map { it.mediaItemFileName }
    private fun cells() = (0 until page().childCount).map { page().getChildAt(it) }.filterIsInstance<CameraMediaItemViewWrapper>()
    private fun toolbar(id: Int) = activity.findViewById<Toolbar>(id)
    /**
     * performIdentifierAction with flags 0 runs the item's action as if it had been chosen,
     * without opening the menu.
     */
    private fun clickMenu(toolbar: Toolbar, id: Int) = toolbar.menu.performIdentifierAction(id, 0)
    /**
     * The cast fails if the latest dialog Robolectric recorded is not an androidx AlertDialog.
     */
    private fun confirm() = (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()

    @Test
    fun tabsListTheCamerasFilesWithThumbnailsAndAVideoPlays() {
        val old = camera.addFile(StandInCamera.TYPE_PHOTO, 0)
        val new = camera.addFile(StandInCamera.TYPE_PHOTO, 0)
        val video = camera.addFile(StandInCamera.TYPE_VIDEO, 3)
        open()
        // The photo added later is listed first, and the video does not appear on the first tab.
        assertEquals(listOf(new.fileName, old.fileName), names())
        // Covers arrive asynchronously, so the wait holds until both cells are attached and each
        // cover has a drawable.
        waitFor { cells().size == 2 && cells().all { it.ivCover!!.drawable != null } }

        // Tab 1 lists only the video.
        activity.findViewById<TabLayout>(R.id.viewTabLayout).getTabAt(1)!!.select()
        waitFor { names() == listOf(video.fileName) && cells().size == 1 }
        cells()[0].performClick()
        // One second of looper time lets the click start the player. nextStartedActivity then pops
        // the intent Robolectric recorded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(IcatchVideoPlayerActivity::class.java.name, intent.component!!.className)

        // The player is built from that same intent, so it receives whatever extras the album put
        // on it.
        val player = Robolectric.buildActivity(IcatchVideoPlayerActivity::class.java, intent).setup().get()
        val surface = player.findViewById<SurfaceView>(R.id.viewSurface)
        // The shadow's surface holder only keeps the registered callbacks, so they are invoked
        // here by hand to give the player a created surface.
        shadowOf(surface).fakeSurfaceHolder.callbacks.forEach { it.surfaceCreated(surface.holder) }
        assertEquals(video.fileName, player.findViewById<TextView>(R.id.viewTitle).text)
        assertEquals(View.VISIBLE, player.findViewById<View>(R.id.viewPauseButton).visibility)
    }

    @Test
    fun anAlbumOpenedAgainLoadsTheThumbnailsOfNewFiles() {
        camera.addFile(StandInCamera.TYPE_PHOTO, 0)
        open()
        // Back finishes the first activity. The second open builds a new activity over the same
        // camera, which now holds a file the first one never listed.
        activity.onBackPressedDispatcher.onBackPressed()
        waitFor { activity.isFinishing }
        camera.addFile(StandInCamera.TYPE_PHOTO, 0)
        open()
        waitFor { cells().size == 2 && cells().all { it.ivCover!!.drawable != null } }
    }

    @Test
    fun deleteRemovesTheSelectedFileFromTheCameraAndTheList() {
        val keep = camera.addFile(StandInCamera.TYPE_PHOTO, 0)
        camera.addFile(StandInCamera.TYPE_PHOTO, 0)
        open()
        // Turns on select mode, in which a tap selects a cell instead of opening it.
        clickMenu(toolbar(R.id.viewToolbar), R.id.menuSelectViewOn)
        // The first cell is the newest photo, so the older one, keep, is what remains.
        cells()[0].performClick()
        // The action toolbar's title is the count of selected items.
        assertEquals("1", toolbar(R.id.viewActionToolbar).title)
        clickMenu(toolbar(R.id.viewActionToolbar), R.id.menuDelete)
        confirm()
        waitFor { names() == listOf(keep.fileName) }
        assertEquals(listOf(keep.fileName), camera.files().map { it.fileName })
        // After the delete, select mode ends and the action toolbar is hidden.
        assertEquals(View.GONE, toolbar(R.id.viewActionToolbar).visibility)

        activity.onBackPressedDispatcher.onBackPressed()
        waitFor { activity.isFinishing }
    }

    @Test
    fun downloadWritesTheFilesIntoTheMediaFolderAndMarksThemDownloaded() {
        val files = listOf(camera.addFile(StandInCamera.TYPE_PHOTO, 0), camera.addFile(StandInCamera.TYPE_PHOTO, 0))
        val saved = files.map { File(MediaStorage.getMediaDirectory(), it.fileName) }
        // Removes copies left by earlier runs, so the bytes compared below can only come from this
        // download.
        saved.forEach { it.delete() }
        open()
        clickMenu(toolbar(R.id.viewToolbar), R.id.menuSelectViewOn)
        cells().forEach { it.performClick() }
        clickMenu(toolbar(R.id.viewActionToolbar), R.id.menuDownload)
        val dialog = ShadowDialog.getLatestDialog()
        // the download events reach the dialog on the main looper: one task at a time shows each title
        val titles = mutableListOf<String>()
        // Recording the title after each single task catches short-lived titles such as
        // "Downloading:1/2" before the next event replaces them.
        waitFor(oneTask = true) {
            titles += shadowOf(dialog).title.toString()
            titles.last() == "Download complete"
        }
        assertTrue(titles.toString(), titles.contains("Downloading:1/2"))
        (dialog as android.app.AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        // Every cell shows its downloaded icon once the dialog is dismissed.
        waitFor { cells().all { it.findViewById<ImageView>(R.id.viewDownloadedIcon).visibility == View.VISIBLE } }
        // Each saved file must equal, byte for byte, the camera's content for that file handle.
        files.forEachIndexed { i, f -> assertArrayEquals(camera.fileBytes(f.fileHandle), saved[i].readBytes()) }
    }

    @Test
    fun previewDeletesThePhotoItShows() {
        val keep = camera.addFile(StandInCamera.TYPE_PHOTO, 0)
        camera.addFile(StandInCamera.TYPE_PHOTO, 0)
        open()
        // Outside select mode, a tap opens the preview: a fragment tagged "preview" in the page's
        // child fragment manager.
        cells()[0].performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val preview = pageFragment().childFragmentManager.findFragmentByTag("preview") as RemoteAlbumPreviewFragmentWrapper
        clickMenu(preview.requireView().findViewById(R.id.viewToolbarView), R.id.menuDelete)
        confirm()
        waitFor { names() == listOf(keep.fileName) }
        assertEquals(listOf(keep.fileName), camera.files().map { it.fileName })
        // The preview's pager drops the deleted photo and keeps one page.
        assertEquals(1, preview.requireView().findViewById<ViewPager2>(R.id.viewPager2).adapter!!.itemCount)

        clickMenu(preview.requireView().findViewById(R.id.viewToolbarView), R.id.menuDelete)
        confirm()
        // The second delete removes the last photo and empties the camera.
        waitFor { camera.files().isEmpty() }
        shadowOf(Looper.getMainLooper()).idle()
        // A delete with no photo left to show; this test only requires that it and the idle after
        // it throw nothing.
        clickMenu(preview.requireView().findViewById(R.id.viewToolbarView), R.id.menuDelete)
        confirm()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun theCorePreviewDownloadsThePhotoOnce() {
        val file = camera.addFile(StandInCamera.TYPE_PHOTO, 0)
        val saved = File(MediaStorage.getMediaDirectory(), file.fileName).apply { delete() }
        open()
        val album = activity.supportFragmentManager.fragments.filterIsInstance<CameraAlbumFragment>().single()
        val page = pageFragment() as RemoteAlbumPageFragment
        // Builds the core library's preview directly, from the album's remote delegate, the page's
        // item list and position 0, and shows it under the tag "core".
        RemoteAlbumPreviewFragment(album.getRemoteDelegate(), (page().adapter as GroupAlbumAdapter<*>).getItemList(), 0, page)
            .show(page.childFragmentManager, "core")
        shadowOf(Looper.getMainLooper()).idle()
        val toolbar = page.childFragmentManager.findFragmentByTag("core")!!.requireView().findViewById<Toolbar>(R.id.viewToolbarView)
        clickMenu(toolbar, R.id.menuDownload)
        val dialog = ShadowDialog.getLatestDialog()
        waitFor { shadowOf(dialog).title == "Download complete" }
        (dialog as android.app.AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        assertArrayEquals(camera.fileBytes(file.fileHandle), saved.readBytes())

        // A second download of the same photo ends in a "Download complete" toast.
        clickMenu(toolbar, R.id.menuDownload)
        assertEquals("Download complete", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aRecreatedScreenBuildsTheAlbumAnewWhileThePreviewShows() {
        camera.addFile(StandInCamera.TYPE_PHOTO, 0)
        open()
        cells()[0].performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Recreation happens while the preview is open. The wait checks that the rebuilt album
        // lists the photo again.
        controller.recreate()
        waitFor { cells().size == 1 }
    }
}
