/*
 * Tests the local album tab of MainActivity over files written into MediaStorage's media folder.
 * MediaIndex is registered as the MediaStore authority, so the album's queries and its system
 * delete requests reach it. place writes a three-byte file and backdates its modified time, and
 * openAlbum switches to the album tab. Loading happens off the main thread, so waitFor runs the
 * looper until the grid shows the expected rows. A delete first records, in MediaIndex.call, the
 * files the request names. agreeToDelete then deletes those files and dispatches RESULT_OK into
 * the activity's result registry.
 */
package cn.renvofen.qscase.ui.home

import android.app.Activity
import android.app.PendingIntent
import android.content.ClipData
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.DialogInterface
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import androidx.activity.ComponentActivity
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import cn.renvofen.caeuicore.album.MediaIntentHelper
import cn.renvofen.caeuicore.album.MediaRepository
import cn.renvofen.caeuicore.album.MediaStorage
import cn.renvofen.caeuicore.album.page.adapter.GroupAlbumAdapter
import cn.renvofen.caeuicore.album.page.preview.VideoPlayerActivity
import cn.renvofen.caeuicore.album.widget.GroupItemView
import cn.renvofen.caeuicore.album.widget.LocalMediaItemView
import cn.renvofen.qscase.MainActivity
import cn.renvofen.qscase.R
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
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
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LocalAlbumTest {
    /**
     * The system's media index as the album reads it: the image or video files of the media folder,
     * newest first; a delete request names the uris it would delete once the user agrees.
     */
    class MediaIndex : ContentProvider() {
        /**
         * Keeps every file ever seen, in the order first found. Position plus one is a file's _id,
         * so ids stay the same across queries and call can map an id back by index. Deleted files
         * stay in the list and are filtered out with exists().
         */
        private val files = mutableListOf<File>()
        var deleteRequest = emptyList<File>()

        @Synchronized // both pages ask at once
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor {
            // as in SQLite, a placeholder with no value bound matches no row
            if (selection != null && args == null) return MatrixCursor(arrayOf("_id"))
            // Files new in the folder are appended, so earlier ids never shift.
            MediaStorage.getMediaDirectory().listFiles()!!.filter { it !in files }.forEach { files += it }
            // A query counts as a video query when its uri has a "video" path segment. Only .mp4
            // files match such a query, and all other files match the image queries.
            val video = uri.pathSegments.contains("video")
            return MatrixCursor(arrayOf("_id", "_data", "date_added")).apply {
                // Newest first by modified time; date_added is in seconds. For example, a file
                // aged one day gets a date_added 86,400 lower than a file written now.
                files.withIndex().filter { it.value.exists() && it.value.name.endsWith(".mp4") == video }
                    .sortedByDescending { it.value.lastModified() }
                    .forEach { addRow(arrayOf(it.index + 1L, it.value.path, it.value.lastModified() / 1000)) }
            }
        }

        override fun call(method: String, arg: String?, extras: Bundle?): Bundle {
            val uris = extras!!.getParcelable<ClipData>("clip_data")!!
            // Each uri's id picks files[id - 1], so id 1 is the first file found. The method name
            // and arg are not read.
            deleteRequest = (0 until uris.itemCount).map { files[ContentUris.parseId(uris.getItemAt(it).uri).toInt() - 1] }
            // The returned PendingIntent is what the screen launches as an intent sender;
            // agreeToDelete reads that launch back through lastIntentSenderRequest.
            return Bundle().apply { putParcelable("result", PendingIntent.getActivity(context, 0, Intent(), PendingIntent.FLAG_IMMUTABLE)) }
        }

        override fun onCreate() = true
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }

    private lateinit var index: MediaIndex
    private lateinit var controller: ActivityController<MainActivity>
    private val main get() = controller.get()
    /**
     * One day in milliseconds: 86,400,000.
     */
    private val day = 24 * 3600 * 1000L

    @Before
    fun mediaFolder() {
        index = Robolectric.setupContentProvider(MediaIndex::class.java, MediaStore.AUTHORITY)
        // Each test starts from an empty, existing media folder.
        MediaStorage.getMediaDirectory().apply { deleteRecursively(); mkdirs() }
    }

    /**
     * The age in milliseconds is subtracted from now, so place("yesterday.jpg", day) lands on the
     * previous day.
     */
    private fun place(name: String, age: Long) = File(MediaStorage.getMediaDirectory(), name).apply {
        writeBytes(byteArrayOf(1, 2, 3))
        setLastModified(System.currentTimeMillis() - age)
    }

    private fun openAlbum() {
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        main.findViewById<BottomNavigationView>(R.id.viewNavigation).selectedItemId = R.id.navigation_album
        idle()
    }

    /**
     * Advances one second of looper time, enough for posted and delayed main-thread work to run.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    /** Runs the main looper until condition holds (the album loads its files off the main thread). */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(5)
        }
    }

    /** The grid of the page that shows. */
    private fun page(): RecyclerView {
        val album = main.supportFragmentManager.fragments.filterIsInstance<LocalAlbumFragment>().single()
        // The album's child fragments are its tab pages; the one with isMenuVisible true is the
        // page shown.
        return album.childFragmentManager.fragments.single { it.isMenuVisible }.requireView().findViewById(R.id.viewRecyclerView)
    }

    /**
     * Every attached child, day headers and cells alike.
     */
    private fun rows() = (0 until page().childCount).map { page().getChildAt(it) }
    private fun cells() = rows().filterIsInstance<LocalMediaItemView>()

    /** The user agrees to the system's delete request: the files go and the result comes back. */
    private fun agreeToDelete(activity: ComponentActivity) {
        // The files go before the result is dispatched, so the album's reload after RESULT_OK no
        // longer finds them.
        index.deleteRequest.forEach { it.delete() }
        val request = shadowOf(activity).lastIntentSenderRequest
        activity.activityResultRegistry.dispatchResult(request.requestCode, Activity.RESULT_OK, null)
        idle()
    }

    @Test
    fun filesOfTheMediaFolderAreListedByDayInTheirTabsAndASelectedOneIsDeleted() {
        val today = place("today.jpg", 0)
        place("yesterday.jpg", day)
        place("clip.mp4", 0)
        openAlbum()
        // Two images on two days give 4 rows: two GroupItemView headers, each with one cell. The
        // clip is on the video tab.
        waitFor { rows().size == 4 }
        assertEquals(2, rows().filterIsInstance<GroupItemView>().size)

        main.findViewById<View>(R.id.viewActionSelectViewOn).performClick()
        val toolbar = main.findViewById<Toolbar>(R.id.viewActionToolbar)
        assertEquals(View.VISIBLE, toolbar.visibility)
        // The first cell is the newest file, today.jpg.
        cells()[0].performClick()
        toolbar.menu.performIdentifierAction(R.id.menuDelete, 0)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(listOf(today), index.deleteRequest)
        agreeToDelete(main)
        assertFalse(today.exists())
        // Only yesterday's header and cell remain, because today's header leaves along with its
        // only file.
        assertEquals(2, rows().size)
        assertEquals(View.GONE, toolbar.visibility)

        main.findViewById<TabLayout>(R.id.viewTabLayout).getTabAt(1)!!.select()
        // The video tab still lists the clip.
        waitFor { cells().size == 1 }
    }

    @Test
    fun aPageGivenItsFilesAgainShowsThemOnce() {
        place("today.jpg", 0)
        place("yesterday.jpg", day)
        openAlbum()
        waitFor { rows().size == 4 }
        val adapter = page().adapter as GroupAlbumAdapter<*>
        // Giving the page its own list again must not duplicate rows: the count stays 4.
        adapter.refreshData(adapter.getItemList())
        idle()
        assertEquals(4, rows().size)
    }

    @Test
    fun theRepositoryWithoutAFolderListsEveryImageAndAnUnindexedFileOpensNoViewer() {
        // A path the index does not hold opens no viewer.
        MediaIntentHelper.view(RuntimeEnvironment.getApplication(), "/sdcard/elsewhere.jpg", false)
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
        val today = place("today.jpg", 0)
        // getImage maps each indexed image through the lambda; the folder holds only today.jpg.
        assertEquals(listOf(today.path), MediaRepository(RuntimeEnvironment.getApplication()).getImage { it.path })
    }

    @Test
    fun aRecreatedScreenOnTheAlbumTabOpensOnItsFirstTab() {
        place("today.jpg", 0)
        openAlbum()
        waitFor { cells().size == 1 }
        controller.recreate()
        idle()
        // After recreation the bottom navigation is back on the connection tab, with
        // ConnectionFragment attached.
        assertEquals(R.id.navigation_connection, main.findViewById<BottomNavigationView>(R.id.viewNavigation).selectedItemId)
        assertTrue(main.supportFragmentManager.fragments.any { it is ConnectionFragment })
    }

    @Test
    fun aTappedVideoPlaysAndItsDeleteLeavesThePage() {
        val clip = place("clip.mp4", 0)
        var player: ShadowMediaPlayer? = null
        // The create listener keeps the shadow of the MediaPlayer the player creates. The media
        // info gives the clip a 5000 ms duration and no preparation delay.
        ShadowMediaPlayer.setCreateListener { _, shadow -> player = shadow }
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.path), ShadowMediaPlayer.MediaInfo(5000, 0))
        openAlbum()
        main.findViewById<TabLayout>(R.id.viewTabLayout).getTabAt(1)!!.select()
        waitFor { cells().size == 1 }
        cells().single().performClick()
        // The tap starts VideoPlayerActivity for a result.
        val started = shadowOf(main).nextStartedActivityForResult.intent
        assertEquals(VideoPlayerActivity::class.java.name, started.component!!.className)

        val video = Robolectric.buildActivity(VideoPlayerActivity::class.java, started).setup().get()
        idle()
        assertEquals(DataSource.toDataSource(clip.path), player!!.dataSource)
        assertTrue(player!!.isReallyPlaying)

        video.findViewById<Toolbar>(R.id.viewToolbarView).menu.performIdentifierAction(R.id.menuDelete, 0)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        agreeToDelete(video)
        // Agreeing to the delete finishes the player.
        assertTrue(video.isFinishing)
        // Robolectric does not carry results between activities, so the player's result is handed
        // to the main activity here.
        shadowOf(main).receiveResult(started, shadowOf(video).resultCode, shadowOf(video).resultIntent)
        idle()
        assertFalse(clip.exists())
        // The page reloads with no rows, since the only file is gone.
        assertTrue(rows().isEmpty())
    }
}
