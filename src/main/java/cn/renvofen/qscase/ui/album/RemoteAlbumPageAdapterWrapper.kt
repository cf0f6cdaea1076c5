/*
 * Remote album adapter that builds cells with CameraMediaItemViewWrapper and marks each cell as
 * downloaded or not. Download state is cached per item URL in mapDownloaded. A bind asks the
 * delegate only on a cache miss. setDownloaded marks the listed keys true and redraws every item
 * with a "downloaded" payload.
 */
package cn.renvofen.qscase.ui.album

import android.util.Log
import android.view.ViewGroup
import cn.renvofen.caeuicore.album.MediaItem
import cn.renvofen.caeuicore.album.RemoteAlbumViewHolder
import cn.renvofen.caeuicore.album.page.RemoteAlbumPageDelegate
import cn.renvofen.caeuicore.album.page.adapter.RemoteAlbumPageAdapter
import cn.renvofen.caeuicore.album.page.adapter.SelectionAdapter
import cn.renvofen.qscase.ui.camera.album.CameraAlbumThumbnailViewModel

class RemoteAlbumPageAdapterWrapper(
    private val delegate: RemoteAlbumPageDelegate,
    event: SelectionAdapter.Event<MediaItem>
) : RemoteAlbumPageAdapter(delegate, event) {
    override fun onCreateSelectionViewHolder(parent: ViewGroup, viewType: Int): RemoteAlbumViewHolder {
        return RemoteAlbumViewHolder(
            itemView = CameraMediaItemViewWrapper(
                context = parent.context
            )
        )
    }

    override fun onBindViewHolder(holder: RemoteAlbumViewHolder, position: Int, item: MediaItem, payload: String) {
        val url = item.getMediaItemUrl()
        // The delegate's answer is cached even when it is false, so a file that appears locally
        // later shows up only through setDownloaded.
        val downloaded = mapDownloaded[url] ?: delegate.isDownloaded(item.getMediaItemFileName()).also {
            mapDownloaded[url] = it
        }
        holder.setDownloaded(downloaded)
    }

    /**
     * The given strings must match getMediaItemUrl values, because binds look up the cache by URL.
     */
    override fun setDownloaded(path: List<String>) {
        Log.d("123->","setDownloaded=${path.toString()}")



        path.forEach {
            mapDownloaded[it] = true
        }
        notifyItemRangeChanged(0, itemCount, "downloaded")
    }

    private var viewModel:  CameraAlbumThumbnailViewModel? = null

    fun setViewModel(mViewModel: CameraAlbumThumbnailViewModel) {
        viewModel = mViewModel
    }
}
