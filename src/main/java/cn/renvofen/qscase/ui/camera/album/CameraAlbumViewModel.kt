/*
 * Backs a remote camera album page by forwarding page loads, deletes and file counts to the
 * inherited case object inside coroutines on scope, then reporting results through the page's
 * callbacks. Screen-side effects such as the loading indicator, delete completion, download start
 * and release go through the Event listener. init must set that listener before any delete,
 * download or destroy call. Downloads are handed to the listener, and DownloadEvent relays the
 * downloader dialog's results back to the page callback.
 */
package cn.renvofen.qscase.ui.camera.album

import android.content.Context
import android.util.Log
import androidx.lifecycle.LifecycleOwner
import cn.renvofen.caeuicore.GlideApp
import cn.renvofen.caeuicore.album.MediaItem
import cn.renvofen.caeuicore.album.MediaStorage
import cn.renvofen.caeuicore.album.page.AlbumPageDelegate
import cn.renvofen.caeuicore.album.page.DownloadInfo
import cn.renvofen.caeuicore.album.page.RemoteAlbumPageDelegate
import cn.renvofen.qscase.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import m.mifan.acase.core.MEDIA_TYPE_ALL
import m.mifan.acase.core.MEDIA_TYPE_PHOTO
import m.mifan.acase.core.MEDIA_TYPE_VIDEO
import m.mifan.acase.core.downloader.DownloaderDialog
import m.mifan.acase.core.viewmodel.CaseViewModel

internal class CameraAlbumViewModel(lifecycleOwner: LifecycleOwner, context: Context) :
    CaseViewModel(lifecycleOwner, context), RemoteAlbumPageDelegate {


    /**
     * Because this is lateinit, reading it before init runs throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var event: Event
    /**
     * loadAlbumRequest maps each of these string ids to a media type.
     */
    val albumTitleList = intArrayOf(
        R.string.cam_setting_movie,
        R.string.cam_setting_photo
    )
    /**
     * Read once, when the view model is constructed.
     */
    private val lastMode = case.currentWorkMode
    fun init(event: Event) {
        this.event = event
        scope.launch {
        }
        println("======lastMode:${lastMode}")
    }

    /**
     * Shows loading, reconnects only when the mode reads -1, waits one second, then hides loading
     * and calls onRelease, so onRelease is always at least one second late.
     */
    fun destroy() {
        event.onShowLoading(true)
        scope.launch {
            // Reconnect when the camera mode is unknown
            if (case.getCurrentCameraMode() == -1) {
                val target = getConnectionTargetChip()
                setActiveCase(target)
                case.connectTo()
            }
            delay(1000)
            event.onShowLoading(false)
            event.onRelease()
        }


    }

    /**
     * Guards clearImageCache so the caches are cleared once per view model.
     */
    private var first = true

    // Clears Glide's memory and disk caches only on the first call
    internal suspend fun clearImageCache() {
        if (first) {
            // Glide's clearMemory must run on the main thread, while clearDiskCache must run off
            // it, hence the IO switch.
            GlideApp.get(context).clearMemory()
            withContext(Dispatchers.IO) {
                GlideApp.get(context).clearDiskCache()
            }
            first = false
        }
    }

    /**
     * An unknown id throws IllegalArgumentException synchronously, before any coroutine is
     * launched.
     */
    private fun loadAlbumRequest(id: Int, page: Int, callback: AlbumPageDelegate.Callback) {
        Log.d("123->", "loadAlbumRequest id=${id}   page=${page}")
        // Media type expected by the case
        val type = when (id) {
            R.string.cam_setting_photo -> MEDIA_TYPE_PHOTO
            R.string.cam_setting_movie -> MEDIA_TYPE_VIDEO
            R.string.text_all -> MEDIA_TYPE_ALL
            else -> throw IllegalArgumentException()
        }
        scope.launch {
            val list = case.getMediaFiles(type, page)
            // The requested page number is passed back so the page can place the results.
            callback.onLoadAlbumCallback(list, page)
        }
    }

    override fun getFileCount(): Int {
        return case.getFileCount()
    }

    private fun deleteRequest(path: List<String>, callback: AlbumPageDelegate.Callback) {
        // An empty list only signals completion: no loading indicator is shown and the callback is
        // not invoked.
        if (path.isEmpty()) event.onDeleteComplete()
        else {

            event.onShowLoading(true)
            scope.launch {
                val deleteResult: Map<String, Boolean> = case.deleteMediaFiles(path)
                val deleted = mutableListOf<String>()
                // Keeps only paths reported true; for a request [a, b] returning {a=true,
                // b=false}, the callback gets [a, b] as requested and [a] as deleted.
                for ((key, value) in deleteResult) {
                    if (value) deleted.add(key)
                }
                callback.onDeleteCallback(
                    path,
                    deleted
                )
                event.onDeleteComplete()
                event.onShowLoading(false)
            }

        }
    }

    /**
     * Adapts the downloader dialog's events to the album page callback and a completion lambda.
     */
    class DownloadEvent(
        private val callback: RemoteAlbumPageDelegate.Callback,
        private val complete: () -> Unit
    ) :
        DownloaderDialog.Event {
        override fun onDownloadSuccess(path: List<String>) {
            // The downloaded path list is passed as both arguments.
            callback.onDownloadCallback(path, path)
        }

        override fun onComplete() {
            complete()
        }

    }

    fun getDownloadEvent(
        callback: RemoteAlbumPageDelegate.Callback,
        complete: () -> Unit
    ): DownloadEvent {
        return DownloadEvent(callback, complete)
    }


    override fun download(path: List<DownloadInfo>, callback: RemoteAlbumPageDelegate.Callback) {
        // An empty request is ignored and the callback is never invoked.
        if (path.isNotEmpty()) {
            event.onStartDownload(path, callback)
        }
    }

    override fun isDownloaded(fileName: String): Boolean {
        return MediaStorage.exists(fileName)
    }

    override fun getLocalPath(fileName: String): String {
        return MediaStorage.getPath(fileName)
    }

    override fun loadAlbum(id: Int, page: Int, callback: AlbumPageDelegate.Callback) {
        loadAlbumRequest(id, page, callback)
    }

    override fun delete(path: List<String>, callback: AlbumPageDelegate.Callback) {
        deleteRequest(path, callback)
    }

    override fun delete2(path: List<MediaItem>, callback: AlbumPageDelegate.Callback) {
    }

    interface Event {

        fun onShowLoading(work: Boolean)

        fun onItemSelectedChange(selectedCount: Int)

        fun onDeleteComplete()

        fun onRelease()

        fun onStartDownload(path: List<DownloadInfo>, callback: RemoteAlbumPageDelegate.Callback)

    }
}
