/*
 * Bridges ICatchMediaFileDownloader to the DownloaderDelegate work lifecycle, saving files into
 * saveDirectory. Adds and cancels go to the downloader, and this object is made its event listener
 * at construction. Its start, progress, completion and error callbacks are forwarded to workBegin,
 * processing and workComplete. mapCall records queued paths, so a completion can tell whether its
 * path was cancelled.
 */
package m.mifan.acase.core.downloader

import java.io.File
import m.mifan.acase.icatch.ICatchMediaFileDownloader

/**
 * Downloads files from an iCatch camera into [saveDirectory].
 */
class IcatchHttpDownloader(private val saveDirectory: File) :
    DownloaderDelegate(), ICatchMediaFileDownloader.Event {
    private var iCatchMediaFileDownloader:ICatchMediaFileDownloader = ICatchMediaFileDownloader(saveDirectory)
    /**
     * Keyed by path; entries are removed on cancel so a later completion can detect it.
     */
    private val mapCall = mutableMapOf<String, Pair<String, String>>()

    init {
        iCatchMediaFileDownloader.event = this
    }

    override fun internalAddWork(path: String, fileName: String) {
        mapCall[path]=Pair(path, fileName)
        iCatchMediaFileDownloader.add(path,fileName)
    }

    override fun internalCancelWork(path: String) {
        mapCall.remove(path)
        // Only this path stops; the other works go on.
        iCatchMediaFileDownloader.cancel(path)
    }

    override fun internalCancelAll() {
        mapCall.clear()
        iCatchMediaFileDownloader.cancel()
    }

    override fun release() {
        super.release()
        iCatchMediaFileDownloader.cancel()
    }

    override fun onDownloadStart(url: String, size: Long) {
        workBegin(url)
    }

    override fun onDownloadProgress(url: String, size: Long, progress: Long) {
        processing( url, progress, size)
    }

    override fun onDownloadCompleted(url: String, save: String, size: Long, progress: Long) {
        // The third argument is true when mapCall has no entry for url, as after a cancel; the
        // lookup matches only if url equals the path given to internalAddWork.
        workComplete(url,save,mapCall[url]==null,null)
    }

    override fun onDownloadErrod(url: String, size: Long) {
        // A failure reports an empty save path and false, with the exception.
        workComplete(url,"",false, Exception("download failed"))
    }
}
