/*
 * Keeps the shared bookkeeping for a download backend: an ordered, de-duplicated set of pending
 * paths and a list of listeners, while subclasses do the transfer through the three internal
 * hooks. Subclasses report back through workBegin, processing and workComplete. Each of these
 * posts its listener calls to the handler, so listeners run on the handler's thread in post order.
 */
package m.mifan.acase.core.downloader

import android.os.Handler
import kotlin.math.roundToInt

abstract class DownloaderDelegate {
    private val eventList: MutableList<Event> = ArrayList()
    private val workList: MutableSet<String> = LinkedHashSet()
    /**
     * The live count of works not yet complete.
     */
    val workCount: Int get() = workList.size
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the delegate, and
     * every listener call runs there.
     */
    private val handler = Handler()
    var currentWorkPosition = -1
        private set

    fun addEvent(event: Event) {
        eventList.add(event)
    }

    fun removeEvent(event: Event) {
        eventList.remove(event)
    }

    open fun release() {
        workList.clear()
        eventList.clear()
    }

    fun addWork(path: String, fileName: String) {
        // A path that is still pending is ignored, so adding it twice starts only one transfer.
        if (workList.contains(path)) {
            return
        }
        workList.add(path)
        internalAddWork(path, fileName)
    }

    fun cancelWork(path: String) {
        workList.remove(path)
        internalCancelWork(path)
        workComplete(path, "", true)
    }

    fun cancelAll() {
        // Paths leave workList only when their posted completions run, so workCount stays
        // unchanged until those posts execute.
        workList.forEach {
            workComplete(it, "", true)
        }
        internalCancelAll()
    }

    fun workBegin(path: String) {
        lastProgress = -1
        handler.post {
            currentWorkPosition = workList.indexOf(path)
            eventList.forEach { it.onDownloadBegin(path, currentWorkPosition) }
        }
    }

    fun workComplete(path: String, localPath: String, isCancel: Boolean = false, error: Exception? = null) {
        handler.post {
            // Removal happens inside the post, so the workCount and index that listeners see
            // change in handler order.
            workList.remove(path)
            eventList.forEach { it.onDownloadComplete(path, localPath, currentWorkPosition, isCancel, error, workList.size) }
        }
    }

    private var curProgress = 0
    private var lastProgress = -1
    fun processing(path: String, receiveSize: Long, size: Long) {
        // Example: 512000 of 1024000 bytes gives 50, and an unknown or zero size reports 0.
        curProgress = if (size <= 0) {
            0
        } else {
            (receiveSize * 100f / size).roundToInt()
        }
        // An event is posted only when the whole percent changes, so there is one event per
        // percent step rather than one per chunk.
        if (curProgress != lastProgress) {
            lastProgress = curProgress
            // Position and progress are taken now, not when the handler runs
            val pos = currentWorkPosition
            val progress = curProgress
            handler.post {
                eventList.forEach {
                    it.onDownloading(path, pos, receiveSize, size, progress)
                }
            }
        }
    }

    abstract fun internalAddWork(path: String, fileName: String)

    abstract fun internalCancelWork(path: String)

    abstract fun internalCancelAll()
}
