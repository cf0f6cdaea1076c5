package m.mifan.acase.icatch

import android.util.Log
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger
import kotlin.concurrent.thread
import m.mifan.acase.core.CaseManager

/**
 * Downloads remote files one at a time on a single worker thread, first into "<name>.mp4" under
 * saveDirectory, then renamed to the plain name on success.
 */
class ICatchMediaFileDownloader(private val saveDirectory: File) {
    private var curUrl = ""
    private var curpath = ""
    private var curSize:Long = 0L
    
    private var curSave = File(".")
    /**
     * Counts the cancel() calls; a job queued before the latest cancel does not run.
     */
    @Volatile
    private var cancelCount = 0
    private val taskCount = AtomicInteger()
    @Volatile
    private var updateProgressRunning = false
    /**
     * One thread keeps downloads strictly sequential, so the cur* fields describe just one
     * download at a time.
     */
    private val threadPool = Executors.newFixedThreadPool(1)
    var event: Event? = null
    private val theCase get() = CaseManager.activeCase as? IcatchCase

    class Task {
        /**
         * Status values set here: 1 queued, 3 downloading, -3 finished, -1 failed.
         */
        var status = 0
        var sofar = 0L
        var total = 0L

        override fun toString(): String {
            return "Task[status=${status}]"
        }
    }

    // Read and written by the caller, the worker and the polling thread.
    val mapStatus: MutableMap<String, Task> = ConcurrentHashMap()

    private fun updateTask(
        filename: String,
        state: Int? = null,
        progress: Long? = null,
        total: Long? = null
    ) {
	
        // A filename not seen yet gets a fresh Task; null arguments leave those fields unchanged.
        val task = mapStatus.getOrPut(filename) { Task() }
        state?.let {
            task.status = it
        }
        progress?.let {
            task.sofar = it
        }
        total?.let {
            task.total = it
        }
    }

    fun cancel() {
        // Queued jobs check the count when they start and return without downloading.
        cancelCount++
        theCase?.cancelDownload()
        mapStatus.clear()
        curUrl = ""
        curpath = ""
        curSize = 0
        curSave = File(".")
    }

    /**
     * Cancels one path: its download stops if it runs, or its job returns when its turn comes.
     */
    fun cancel(remotePath: String) {
        if (remotePath == curUrl) theCase?.cancelDownload() else cancelPaths.add(remotePath)
    }

    private val cancelPaths: MutableSet<String> = ConcurrentHashMap.newKeySet()

    fun add(remotePath: String, saveFile: String): Boolean {
        theCase ?: return false
        // Jobs queued before a cancel see a changed count; this new job runs, also when its path
        // was cancelled while it was not queued.
        cancelPaths.remove(remotePath)
        val cancelsBefore = cancelCount

        updateTask(saveFile, 1)
        // Counted before queuing so the progress loop sees work pending.
        taskCount.incrementAndGet()
        updateProgress()

        threadPool.execute {
            // A job cancelled while queued returns here; like the failed starts below, it is no
            // longer counted.
            if (cancelsBefore != cancelCount || cancelPaths.remove(remotePath)) {
                taskCount.decrementAndGet()
                return@execute
            }
            val case = theCase ?: run {
                taskCount.decrementAndGet()
                event?.onDownloadErrod(remotePath, 0)
                return@execute
            }
            val file = case.parseIcatchFileForPath(remotePath)
            if (file == null) {
                taskCount.decrementAndGet()
                event?.onDownloadErrod(remotePath, 0)
                return@execute
            }

            updateTask(saveFile, total = file.fileSize)
            event?.onDownloadStart(remotePath, file.fileSize)

            curUrl = remotePath
            curpath = saveFile
            curSave = File(saveDirectory, saveFile + ".mp4")
            curSize = file.fileSize
            updateTask(saveFile, 3)
            // the active case is looked up again; a case gone meanwhile counts as a failed download
            val result = theCase?.download(remotePath, curSave.absolutePath) ?: false
            if (result) {
			
			Log.d(
                                "123->",
                                "onDownloadProgress  add=url:"+curUrl+", size:"+curSize+", progress:"+file.fileSize
                            )
                event?.onDownloadProgress(curUrl, curSize, file.fileSize)
                updateTask(curpath, progress = file.fileSize)
                // Marked -3 so the progress loop stops reporting the partial file for this name.
                updateTask(saveFile, -3)

                val state = receivedSuccess(curSave, saveFile)
                event?.onDownloadCompleted(
                    remotePath,
                    state.absolutePath,
                    file.fileSize,
                    file.fileSize
                )
				
            } else {
                // On failure both the partial "<name>.mp4" and any file with the final name are
                // removed.
                curSave.delete()
                File(saveDirectory,saveFile).delete()
                updateTask(saveFile, -1)
                event?.onDownloadErrod(remotePath, file.fileSize)
               
            }
			
			
            curUrl = ""
            // Jobs that ran a download are done here; the early returns above count down themselves.
            taskCount.decrementAndGet()
            Thread.sleep(500)
        }

        return true
    }

    @Synchronized
    private fun updateProgress() {
        // Only one polling thread runs at a time; later adds reuse it while it runs.
        if (updateProgressRunning) {
            return
        }
        updateProgressRunning = true
        thread {
            while (taskCount.get() > 0) {
                val task = mapStatus[curpath]
                // A finished task is not polled, and neither is the empty key that clearing
                // curpath leaves until the next download starts.
                if (task == null || task.status == -3) {
                    curpath = ""
                    Thread.sleep(100)
                    continue
                }
                // Progress is the size of the file on disk, reported once a second.
                val len = curSave.length()
                updateTask(curpath, progress = len)
             
				Log.d(
                                "123->",
                                "onDownloadProgress  updateProgress=url:"+curUrl+", size:"+curSize+", progress:"+len
                            )
				event?.onDownloadProgress(curUrl, curSize, len)
                Thread.sleep(1000)
            }
            updateProgressRunning = false
            // An add that came while this loop was ending found it still running.
            if (taskCount.get() > 0) updateProgress()
        }
    }

    /**
     * The result of renameTo is not checked; the target file is returned either way.
     */
    private fun receivedSuccess(source: File, name: String): File {
        val to = File(saveDirectory, name)
        source.renameTo(to)
        return to
    }

    interface Event {
        fun onDownloadStart(url: String, size: Long)

        /**
         * @param progress sum total (read bytes)
         */
        fun onDownloadProgress(url: String, size: Long, progress: Long)

        fun onDownloadCompleted(url: String, save: String, size: Long, progress: Long)

        fun onDownloadErrod(url: String, size: Long)
    }
}
