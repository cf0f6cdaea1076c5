/*
 * Shows a horizontal progress dialog over a batch of downloads saved into saveDirectory, and
 * listens to its own Downloader as an Event. show(paths, event) queues the works and keeps the
 * dialog uncancellable until the last completion arrives, while the title tracks the position and
 * the button turns from cancel to OK. Dismissing it cancels whatever is left, passes the finished
 * files to the media scanner and then reports to the caller's Event, which is cleared afterwards.
 */
package m.mifan.acase.core.downloader

import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.media.MediaScannerConnection
import android.widget.TextView
import cn.renvofen.caeuicore.album.page.DownloadInfo
import java.io.File
import m.mifan.acase.R

class DownloaderDialog(context: Context, saveDirectory: File) : ProgressDialog(context), Event {
    private val downloader = Downloader()
    private val complete = ArrayList<Pair<String, String>>()
    private var button: TextView? = null
    private var first = true
    var event: Event? = null

    init {
        downloader.setDelegate(IcatchHttpDownloader(saveDirectory))
        setProgressStyle(STYLE_HORIZONTAL)
        setOnDismissListener {
            // Unregistering before cancelling keeps the cancellation completions from reaching
            // this dialog, so none of them is recorded.
            downloader.removeEvent(this)
            downloader.remove()
            scan()
            event?.onComplete()
            event = null
        }
        // The listener is empty, but the dialog still closes, because dialog buttons dismiss it
        // after their listener runs, which triggers the dismiss listener above.
        setButton(DialogInterface.BUTTON_NEGATIVE, context.resources.getString(android.R.string.cancel), DialogInterface.OnClickListener { _, _ ->
        })
        first = true
    }

    override fun show() {
        super.show()
        // button2 is the negative button, and it exists only once the dialog has been shown.
        button = findViewById(android.R.id.button2)
        button?.setText(android.R.string.cancel)
    }

    fun release() = downloader.release()

    fun show(paths: List<DownloadInfo>, event: Event) {
        this.event = event
        first = true
        complete.clear()
        setCancelable(false)
        // Removing first keeps a repeated show from registering the dialog twice.
        downloader.removeEvent(this)
        downloader.addEvent(this)
        paths.forEach {
            downloader.add(it.url, it.fileName)
        }
        setTitle("${context.resources.getString(R.string.case_ui_core_downloader_title)}...")
        show()
    }

    private fun scan() {
        if (complete.isEmpty()) {
            return
        }
        val paths = Array(complete.size) { complete[it].second }
        println("============scan:${paths.joinToString()} $event")
        MediaScannerConnection.scanFile(context, paths, null, null)
        // The caller gets the remote paths, while the scanner was given the local files.
        event?.onDownloadSuccess(complete.map { it.first })
    }

    override fun onDownloadBegin(path: String, index: Int) {
        if (downloader.count <= 1) {
            setTitle(context.resources.getString(R.string.case_ui_core_downloader_title))
        } else {
            // Index and count both come from the works still pending, so they describe the
            // remaining queue; index 0 with 3 pending reads 1/3.
            setTitle("${context.resources.getString(R.string.case_ui_core_downloader_title)}:${index + 1}/${downloader.count}")
        }
    }

    override fun onDownloadComplete(path: String, localPath: String, index: Int, isCancel: Boolean, error: Exception?, workCount: Int) {
        println("======onDownloadComplete:${path} , ${localPath},${isCancel} ,$error")
        // Zero pending works means the batch has ended, whether through success, error or cancel.
        if (workCount == 0) {
            setTitle(context.resources.getString(R.string.case_ui_core_downloader_complete_title))
            button?.setText(android.R.string.ok)
            setCancelable(true)
        }
        // Only successful works are kept, as pairs of remote path and local file, for the scan on
        // dismiss.
        if (!isCancel && error == null) {
            complete.add(path to localPath)
        }
    }

    override fun onDownloading(path: String, index: Int, receiveSize: Long, size: Long, progress: Int) {
        setProgress(progress)
    }

    interface Event {
        fun onDownloadSuccess(path: List<String>)
        fun onComplete()
    }
}
