/*
 * Forwards every call to one swappable DownloaderDelegate. It starts as an EmptyDelegate, so calls
 * made before setDelegate are only recorded in the base class's lists and never transferred.
 */
package m.mifan.acase.core.downloader

class Downloader {
    private var delegate: DownloaderDelegate = EmptyDelegate()

    /**
     * Read from the current delegate on every access.
     */
    val count: Int get() = delegate.workCount

    fun setDelegate(delegate: DownloaderDelegate) {
        // Releasing the old delegate drops its pending works and its listeners, so listeners have
        // to be added after the swap.
        this.delegate.release()
        this.delegate = delegate
    }

    fun addEvent(event: Event) = delegate.addEvent(event)

    fun removeEvent(event: Event) = delegate.removeEvent(event)

    fun add(path: String, fileName: String) = delegate.addWork(path, fileName)

    fun remove(path: String) = delegate.cancelWork(path)

    fun remove() = delegate.cancelAll()

    fun release() = delegate.release()
}
