/*
 * Extends the album page for a remote album, where each item has a URL and a file name and can be
 * downloaded through a RemoteAlbumPageDelegate. The shared grid uses a RemoteAlbumPageAdapter, so
 * the base fragment's selection, delete and share logic runs against it. ACTION_DOWNLOAD is
 * handled here and every other action goes to the base class. Download results return through
 * onDownloadCallback and mark the successful items as downloaded in the adapter.
 */
package cn.renvofen.caeuicore.album.page.fragment

import cn.renvofen.caeuicore.album.MediaItem
import cn.renvofen.caeuicore.album.page.DownloadInfo
import cn.renvofen.caeuicore.album.page.PageFragmentEvent
import cn.renvofen.caeuicore.album.page.RemoteAlbumPageDelegate
import cn.renvofen.caeuicore.album.page.adapter.GroupAlbumAdapter
import cn.renvofen.caeuicore.album.page.adapter.RemoteAlbumPageAdapter
import cn.renvofen.caeuicore.album.page.preview.VideoPlayerActivity

const val ACTION_DOWNLOAD = 2

open class RemoteAlbumPageFragment(
    private val delegate: RemoteAlbumPageDelegate,
    pageId: Int,
    event: PageFragmentEvent
) : AlbumPageFragment(delegate, pageId, event), RemoteAlbumPageDelegate.Callback {
    /**
     * Created when the fragment is constructed and returned by getAlbumPageAdapter, so the base
     * class's adapter and this property are the same object.
     */
    protected open val remoteAdapter = RemoteAlbumPageAdapter(delegate, this@RemoteAlbumPageFragment)

    override fun getAlbumPageAdapter(): GroupAlbumAdapter<*> = remoteAdapter

    // A remote album deletes by path on every Android version.
    override fun isLocalAlbum() = false

    override fun onActionChange(action: Int) {
        when (action) {
            ACTION_DOWNLOAD -> {
                download()
            }
            else -> {
                super.onActionChange(action)
            }
        }
    }

    override fun onDownloadCallback(path: List<String>, success: List<String>) {
        onDownloadResponse(path, success)
    }

    private fun download() {
        val data: MutableList<DownloadInfo> = mutableListOf()
        // Each selected item becomes a DownloadInfo built from its URL and its file name.
        for (item in adapter.getSelectedItems()) {
            val downloadInfo = DownloadInfo(item.getMediaItemUrl(), item.getMediaItemFileName())
            data.add(downloadInfo)
        }
        delegate.download(data, this)
    }

    private fun onDownloadResponse(data: List<String>, success: List<String>) {
        if (success.isNotEmpty()) {
            // Only the entries in success are marked as downloaded, and since remoteAdapter is the
            // grid's adapter the change shows in the grid.
            remoteAdapter.setDownloaded(success)
        }
    }

    override fun onItemClick(position: Int, item: MediaItem) {
        event.onItemClick(position, item)
        if (item.isMediaItemVideo()) {
            // A video plays from its local copy once the delegate reports the file as downloaded;
            // otherwise it streams from the item's URL.
            var path = when (delegate.isDownloaded(item.getMediaItemFileName())) {
                true -> delegate.getLocalPath(item.getMediaItemFileName())
                false -> item.getMediaItemUrl()
            }
            VideoPlayerActivity.openForResult(this@RemoteAlbumPageFragment, path, item)
        } else {
            val fragment = RemoteAlbumPreviewFragment(delegate, adapter.getItemList(), position, this)
            fragment.show(childFragmentManager, "preview")
        }
    }
}
