/*
 * Adds a download action to the remote album preview while keeping the base preview's menu
 * handling. A menu tap maps the pager's current page to a media item and skips items the delegate
 * already reports as downloaded. Other items go to the delegate's download call with this wrapper
 * as the listener. Download results are then passed on unchanged to the callback given at
 * construction.
 */
package cn.renvofen.qscase.ui.camera.preview

import android.view.MenuItem
import android.widget.Toast
import androidx.viewpager2.widget.ViewPager2
import cn.renvofen.caeuicore.album.MediaItem
import cn.renvofen.caeuicore.album.page.DownloadInfo
import cn.renvofen.caeuicore.album.page.RemoteAlbumPageDelegate
import cn.renvofen.qscase.R

class RemoteAlbumPreviewFragmentWrapper(
    private val delegate: RemoteAlbumPageDelegate,
    private val items: List<MediaItem>,
    selectedIndex: Int,
    private val callback: RemoteAlbumPageDelegate.Callback
) : AlbumPreviewFragmentWrapper(delegate, items, selectedIndex, callback),
    RemoteAlbumPageDelegate.Callback {

    override fun getActionToolbarMenu(): Int = R.menu.menu_album_page_item_preview

    /**
     * The base handler runs first, so any menu actions it knows still fire before the download
     * branch is checked.
     */
    override fun onActionToolbarMenuItemClick(menuItem: MenuItem) {
        super.onActionToolbarMenuItemClick(menuItem)
        when (menuItem.itemId) {
            R.id.menuDownload -> {
                // The pager's current position indexes straight into items, so the pager's pages
                // must be in the same order as this list.
                val item = items[requireView().findViewById<ViewPager2>(R.id.viewPager2).currentItem]

                val dlUrl: String = item.mediaItemPath
                val fileName = item.mediaItemFileName

                if (delegate.isDownloaded(dlUrl)) {
                    Toast.makeText(
                        requireContext(),
                        R.string.case_ui_core_downloader_complete_title,
                        Toast.LENGTH_SHORT
                    ).show()
                } else {
                    // The request is sent as a one-element list, and this wrapper is passed as the
                    // callback so that results return through onDownloadCallback.
                    delegate.download(listOf(DownloadInfo(dlUrl, fileName)), this)
                }
            }
        }
    }

    /**
     * Relays both lists unchanged to the outer callback.
     */
    override fun onDownloadCallback(path: List<String>, success: List<String>) {
        callback.onDownloadCallback(path, success)
    }
}
