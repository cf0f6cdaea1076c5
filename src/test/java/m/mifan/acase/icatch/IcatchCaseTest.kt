/*
 * Robolectric tests that drive an IcatchCase against the in-process StandInCamera and then check
 * the camera's own state, so each case call is checked on both sides. Before each test, connect()
 * obtains the case and the tests reach the same camera through StandInCamera.get(). The photos and
 * videos helpers read the case's media list. The downloader tests wait with latches, waitUntil or
 * sleeps because their callbacks can arrive after the call returns. The event tests idle the main
 * looper so that anything the case posted there has run before the assertions.
 */
package m.mifan.acase.icatch

import android.os.Looper
import android.view.SurfaceView
import android.view.ViewGroup
import cn.renvofen.qscase.connectToStandInCamera
import cn.renvofen.qscase.waitUntil
import com.icatchtek.reliant.customer.StandInCamera
import kotlinx.coroutines.runBlocking
import m.mifan.acase.R
import m.mifan.acase.core.Case
import m.mifan.acase.core.CaseManager
import m.mifan.acase.core.Chip
import m.mifan.acase.core.WorkMode
import m.mifan.acase.core.downloader.Downloader
import m.mifan.acase.core.downloader.Event
import m.mifan.acase.core.downloader.IcatchHttpDownloader
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

@RunWith(RobolectricTestRunner::class)
class IcatchCaseTest {
    /**
     * A getter, so each use calls StandInCamera.get() again instead of holding one instance from
     * construction.
     */
    private val camera get() = StandInCamera.get()
    /**
     * Set by connect() before every test; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var case: IcatchCase

    @Before
    fun connect() {
        // The cast throws ClassCastException if the connection yields another kind of case, and
        // the chip check confirms the kind.
        case = connectToStandInCamera() as IcatchCase
        assertEquals(Chip.Icatch, case.chip)
    }

    /**
     * The two helpers differ only in the first argument, 1 here and 2 in videos; the capture and
     * record tests below assert that a photo lands under 1 and a recording under 2.
     */
    private fun photos() = runBlocking { case.getMediaFiles(1, 0) }
    private fun videos() = runBlocking { case.getMediaFiles(2, 0) }

    @Test
    fun reconnectKeepsTheLiveCaseAndTimeSyncSetsTheCameraClock() = runBlocking {
        // Setting the case for the chip at the camera's address must keep the already connected
        // instance active, as assertSame checks, rather than replace it.
        CaseManager.setCaseInstance(CaseManager.getChip("192.168.1.1"))
        assertSame(case, CaseManager.activeCase)
        assertEquals("192.168.1.1", camera.ip())

        assertTrue(case.syncTime().success)
        // The local date in yyyyMMdd form; the camera's date value must begin with it followed by
        // T.
        val today = SimpleDateFormat("yyyyMMdd").format(Date())
        assertTrue(camera.stringValue(CAMERA_DATE).startsWith(today + "T"))
        assertTrue(case.refreshSession())
    }

    @Test
    fun modeSwitchIsConfirmedByTheCamera() = runBlocking {
        // Mode 3 is accepted, and both the case's current mode and the camera's mode read 3
        // afterwards.
        assertTrue(case.setWorkMode(WorkMode(3, "3")).success)
        assertEquals(3, case.currentWorkMode.key)
        assertEquals(3, camera.mode())
        assertTrue(case.setWorkMode(WorkMode(8, "8")).success)
        assertEquals(8, case.getCurrentCameraMode())
        // The camera rejects 99, so the call fails and the case keeps 8 as its current mode.
        assertFalse(case.setWorkMode(WorkMode(99, "99")).success)
        assertEquals(8, case.currentWorkMode.key)
    }

    @Test
    fun captureAddsAPhotoToThePhotoList() = runBlocking {
        case.setWorkMode(WorkMode(3, "3"))
        // true asks for a capture; the file must appear in the photo list only.
        assertTrue(case.capture(case.currentWorkMode, true))
        assertEquals(1, photos().size)
        assertEquals(0, videos().size)
    }

    @Test
    fun aCameraWithoutPagedListingListsItsPhotosOnTheFirstPage() = runBlocking {
        case.setWorkMode(WorkMode(3, "3"))
        assertTrue(case.capture(case.currentWorkMode, true))
        // With this property removed, the reconnect must still list the photo taken before.
        camera.removeProperty(CAMERA_PB_LIMIT_NUMBER)
        assertNotNull(case.connectTo())
        assertEquals(1, photos().size)
    }

    @Test
    fun recordStartAndStopAddsAVideo() = runBlocking {
        case.setWorkMode(WorkMode(42, "42"))
        // true starts recording and false stops it; the camera's flag is checked after each.
        assertTrue(case.record(case.currentWorkMode, true))
        assertTrue(camera.isRecording)
        assertTrue(case.record(case.currentWorkMode, false))
        assertFalse(camera.isRecording)
        assertEquals(1, videos().size)
        assertEquals(0, photos().size)
    }

    @Test
    fun timeLapseStopsWhenAskedTo() = runBlocking {
        case.setWorkMode(WorkMode(8, "8"))
        assertTrue(case.timeLapse(case.currentWorkMode, true))
        assertTrue(camera.isTimeLapseRunning)
        assertTrue(case.timeLapse(case.currentWorkMode, false))
        assertFalse(camera.isTimeLapseRunning)
        assertEquals(1, videos().size)
    }

    @Test
    fun deleteRemovesTheFileAndReportsAnUnknownOne() = runBlocking {
        camera.addFile(StandInCamera.TYPE_PHOTO, 0)
        camera.addFile(StandInCamera.TYPE_PHOTO, 0)
        // Destructuring takes the first two items by index and throws if the list has fewer than
        // two.
        val (first, second) = photos()
        assertTrue(case.deleteMediaFile(first.path))
        assertEquals(listOf(second.path), photos().map { it.path })
        // The same path a second time is unknown to the camera, so the delete reports false.
        assertFalse(case.deleteMediaFile(first.path))
        // The batch call maps each path to its own result.
        assertEquals(mapOf(second.path to true), case.deleteMediaFiles(listOf(second.path)))
        assertTrue(photos().isEmpty())
    }

    @Test
    fun downloadWritesTheFilesBytes() {
        val file = camera.addFile(StandInCamera.TYPE_VIDEO, 2)
        val media = videos().single()
        // The folder d under the cache directory is not created by the test.
        val save = File(RuntimeEnvironment.getApplication().cacheDir, "d/" + media.fileName)
        assertTrue(case.download(media.path, save.absolutePath))
        // The saved bytes must match the camera's bytes for that handle exactly.
        assertArrayEquals(camera.fileBytes(file.fileHandle), save.readBytes())
        assertNotNull(case.getThumbnail(file.fileHandle))
    }

    @Test
    fun aDownloadThatCannotStartStopsTheProgressReports() {
        val reports = AtomicInteger()
        val failed = CountDownLatch(1)
        val downloader = ICatchMediaFileDownloader(RuntimeEnvironment.getApplication().cacheDir)
        downloader.event = object : ICatchMediaFileDownloader.Event {
            override fun onDownloadStart(url: String, size: Long) {}
            override fun onDownloadProgress(url: String, size: Long, progress: Long) { reports.incrementAndGet() }
            override fun onDownloadCompleted(url: String, save: String, size: Long, progress: Long) {}
            override fun onDownloadErrod(url: String, size: Long) = failed.countDown()
        }
        // The bad path is still accepted into the queue; the failure only shows through
        // onDownloadErrod.
        assertTrue(downloader.add("not a camera file", "x.jpg"))
        // Up to 5 seconds for the error callback before the test fails.
        assertTrue(failed.await(5, TimeUnit.SECONDS))
        // The first 1.5 s pause lets any report already under way arrive; counts taken 1.5 s apart
        // must then be equal, so no progress is reported after the failure.
        Thread.sleep(1500)
        val settled = reports.get()
        Thread.sleep(1500)
        assertEquals(settled, reports.get())
    }

    @Test
    fun aDownloadQueuedBeforeACancelStaysCancelledWhenAnotherIsAdded() {
        // Callbacks can run on another thread, so each write and the final read lock the list.
        val started = mutableListOf<String>()
        val done = CountDownLatch(1)
        val downloader = ICatchMediaFileDownloader(RuntimeEnvironment.getApplication().cacheDir)
        downloader.event = object : ICatchMediaFileDownloader.Event {
            override fun onDownloadStart(url: String, size: Long) { synchronized(started) { started += url } }
            override fun onDownloadProgress(url: String, size: Long, progress: Long) {}
            override fun onDownloadCompleted(url: String, save: String, size: Long, progress: Long) = done.countDown()
            override fun onDownloadErrod(url: String, size: Long) {}
        }
        repeat(3) { camera.addFile(StandInCamera.TYPE_PHOTO, 0) }
        val (first, queued, later) = photos()
        downloader.add(first.path, "first.jpg")
        downloader.add(queued.path, "queued.jpg")
        // The cancel comes after queued was added; later is added after it and must still run.
        downloader.cancel()
        downloader.add(later.path, "later.jpg")
        // The latch opens on the first completion of any download, so the check below runs once at
        // least one has finished.
        assertTrue(done.await(10, TimeUnit.SECONDS))
        assertFalse(queued.path in synchronized(started) { started.toList() })
    }

    @Test
    fun cancellingOneQueuedDownloadLetsTheOthersFinish() {
        val results = mutableMapOf<String, Boolean>()
        val downloader = Downloader()
        downloader.setDelegate(IcatchHttpDownloader(File(RuntimeEnvironment.getApplication().cacheDir, "one")))
        downloader.addEvent(object : Event {
            override fun onDownloadBegin(path: String, index: Int) {}
            override fun onDownloading(path: String, index: Int, receiveSize: Long, size: Long, progress: Int) {}
            override fun onDownloadComplete(path: String, localPath: String, index: Int, isCancel: Boolean, error: Exception?, workCount: Int) {
                // A download counts as a success only when it was not cancelled and has no error.
                results[path] = !isCancel && error == null
            }
        })
        repeat(3) { camera.addFile(StandInCamera.TYPE_PHOTO, 0) }
        val (first, cancelled, last) = photos()
        listOf(first, cancelled, last).forEach { downloader.add(it.path, it.fileName) }
        // The middle download is removed while queued; it must still report a completion, as a
        // failure, so the map reaches three entries.
        downloader.remove(cancelled.path)
        waitUntil { results.size == 3 }
        assertEquals(mapOf(first.path to true, cancelled.path to false, last.path to true), results)
    }

    @Test
    fun aPathCancelledWhileNotQueuedDownloadsWhenAddedAgain() {
        val results = mutableListOf<Boolean>()
        val downloader = Downloader()
        downloader.setDelegate(IcatchHttpDownloader(File(RuntimeEnvironment.getApplication().cacheDir, "again")))
        downloader.addEvent(object : Event {
            override fun onDownloadBegin(path: String, index: Int) {}
            override fun onDownloading(path: String, index: Int, receiveSize: Long, size: Long, progress: Int) {}
            override fun onDownloadComplete(path: String, localPath: String, index: Int, isCancel: Boolean, error: Exception?, workCount: Int) {
                results += !isCancel && error == null
            }
        })
        camera.addFile(StandInCamera.TYPE_PHOTO, 0)
        val photo = photos().single()
        // Removing a path that is not queued still yields one failed completion; the following add
        // must then download normally, giving false then true in that order.
        downloader.remove(photo.path)
        downloader.add(photo.path, photo.fileName)
        waitUntil { results.size == 2 }
        assertEquals(listOf(false, true), results)
    }

    @Test
    fun aStoredPlayRequestIsDroppedWhenThePlayerIsReleased() {
        val delegate = case.createPlayerDelegate()
        // The player view is a ViewGroup whose first child is a SurfaceView; its shadow holder
        // lets the test fire surfaceCreated by hand.
        val view = delegate.getPlayerView(RuntimeEnvironment.getApplication()) as ViewGroup
        val holder = shadowOf(view.getChildAt(0) as SurfaceView).fakeSurfaceHolder
        // The surface is not yet created when play is called, so the test then releases and fires
        // surfaceCreated; it passes if nothing throws.
        delegate.play("", false)
        delegate.release()
        holder.callbacks.forEach { it.surfaceCreated(holder) }
    }

    @Test
    fun batteryAndFreeSpaceComeFromTheCamera() = runBlocking {
        camera.setBatteryLevel(80)
        // A level of 80 gives status 1 and a level of 5 gives status 0.
        assertEquals(1, case.getBatteryStatus())
        camera.setBatteryLevel(5)
        assertEquals(0, case.getBatteryStatus())
        assertEquals(camera.freeSpaceInImages(), case.getFreeSpaceInImages())
        camera.addFile(StandInCamera.TYPE_PHOTO, 0)
        // The free space is compared again after a photo is added, so a value read once before the
        // add would fail.
        assertEquals(camera.freeSpaceInImages(), case.getFreeSpaceInImages())
    }

    /** Binds an event that keeps the messages the case shows. */
    private fun bindMessages() = mutableListOf<Int>().also { messages ->
        case.bindEvent(object : Case.Event {
            // Only the message ids are kept; the other callbacks do nothing.
            override fun onShowMessage(resId: Int) { messages.add(resId) }
            override fun onBurstPhotoEnd() {}
            override fun onDelayBurstPhotoEnd() {}
            override fun onDelayPhotoEnd() {}
            override fun onShutterResult(result: Case.ShutterResult) {}
            override fun onSDCardFull() {}
            override fun onBatteryLevelChange(level: Int) {}
            override fun onResolutionChange(resolution: String, mode: Int) {}
        })
    }

    @Test
    fun aRecordingEndWhoseSpaceCannotBeReadIsNoFullCard() {
        val messages = bindMessages()
        try {
            // The case is released before the event fires, and the full-card message must not
            // appear.
            case.release()
            camera.fire(StandInCamera.EVENT_VIDEO_OFF, 0)
            // Runs what was posted to the main looper so that any message has reached the list
            // before the check.
            shadowOf(Looper.getMainLooper()).idle()
            assertFalse(R.string.pref_sdcard_full in messages)
        } finally {
            // Unbinding in finally leaves no event bound, even when an assertion fails.
            case.unBindEvent()
        }
    }

    @Test
    fun sdCardEventsReachTheCaseEvent() {
        val messages = bindMessages()
        try {
            camera.removeSdCard()
            shadowOf(Looper.getMainLooper()).idle()
            // Removing the card must show exactly one message, the removal one.
            assertEquals(listOf(R.string.pref_sdcard_removed), messages)
            assertFalse(case.checkSdcard())
            camera.insertSdCard()
            shadowOf(Looper.getMainLooper()).idle()
            // Inserting it again must add the insert message last, and the card check turns true
            // again.
            assertEquals(R.string.pref_sdcard_insert, messages.last())
            assertTrue(case.checkSdcard())
        } finally {
            case.unBindEvent()
        }
    }
}
