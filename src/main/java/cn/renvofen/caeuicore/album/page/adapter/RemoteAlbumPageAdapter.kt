/*
 * Adapter for camera media that marks each row as downloaded or not. The state is cached per url
 * in mapDownloaded. It is filled from delegate.isDownloaded the first time a row binds, and
 * setDownloaded marks entries true and rebinds every row with a downloaded payload.
 */
package cn.renvofen.caeuicore.album.page.adapter

import android.util.Log
import android.view.ViewGroup

import cn.renvofen.caeuicore.album.MediaItem
import cn.renvofen.caeuicore.album.RemoteAlbumViewHolder
import cn.renvofen.caeuicore.album.page.RemoteAlbumPageDelegate
import cn.renvofen.caeuicore.album.widget.CameraMediaItemView

open class RemoteAlbumPageAdapter(
    private val delegate: RemoteAlbumPageDelegate,
    event: SelectionAdapter.Event<MediaItem>
) :
    GroupAlbumAdapter<RemoteAlbumViewHolder>(event) {
    override fun onCreateSelectionViewHolder(parent: ViewGroup, viewType: Int): RemoteAlbumViewHolder {
        return RemoteAlbumViewHolder(CameraMediaItemView(parent.context))
    }

    /**
     * Keys are urls. A missing key means the delegate has not been asked yet, so later binds avoid
     * repeated lookups.
     */
    protected val mapDownloaded = mutableMapOf<String, Boolean>()
    override fun onBindViewHolder(holder: RemoteAlbumViewHolder, position: Int, item: MediaItem, payload: String) {
        val url = item.getMediaItemUrl()
        val fileName = item.getMediaItemFileName()
        var downloaded = mapDownloaded[url]
        if (downloaded == null) {
            downloaded = delegate.isDownloaded(fileName)
            mapDownloaded[url] = downloaded
        }
        holder.setDownloaded(downloaded)
    }
    /**
     * The strings in path become map keys, so they must match the urls that onBindViewHolder looks
     * up.
     */
    open fun setDownloaded(path: List<String>) {
        Log.d("123->","setDownloaded=${path.toString()}")
        path.forEach { p ->
            mapDownloaded[p] = true
        }
        // The payload routes through SelectionAdapter's partial bind to this adapter's item bind,
        // refreshing only the downloaded mark. Header rows are skipped.
        notifyItemRangeChanged(0,itemCount, "downloaded")
    }

}
