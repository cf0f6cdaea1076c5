/*
 * Listener for delegate progress; index is the position among pending works, and workCount counts
 * the works still pending.
 */
package m.mifan.acase.core.downloader

interface Event {
    fun onDownloadBegin(path: String, index:Int)
    fun onDownloading(path: String, index:Int,receiveSize: Long, size: Long, progress: Int)
    fun onDownloadComplete(path: String, localPath: String,index:Int, isCancel: Boolean, error: Exception?, workCount: Int)
}
