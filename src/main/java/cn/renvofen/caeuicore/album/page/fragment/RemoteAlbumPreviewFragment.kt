/*
 * Adds a download action to the shared preview dialog for remote albums. getActionToolbarMenu
 * swaps in a menu that has a download entry. Share and delete clicks stay with the parent class,
 * and every other click reaches onActionToolbarMenuItemClick. That method downloads the item on
 * the current page through the delegate and passes this fragment as the callback. The result then
 * arrives in onDownloadCallback.
 */
package cn.renvofen.caeuicore.album.page.fragment

import android.view.MenuItem
import android.widget.Toast

import cn.renvofen.caeuicore.R
import cn.renvofen.caeuicore.album.MediaItem
import cn.renvofen.caeuicore.album.page.DownloadInfo
import cn.renvofen.caeuicore.album.page.RemoteAlbumPageDelegate
import cn.renvofen.caeuicore.album.page.preview.AlbumPreviewFragment

import kotlinx.android.synthetic.main.frg_album_page_item_preview.view.*

class RemoteAlbumPreviewFragment(
    private val delegate: RemoteAlbumPageDelegate,
    private val items: List<MediaItem>,
    selectedIndex:Int,
    private val callback: RemoteAlbumPageDelegate.Callback,
) : AlbumPreviewFragment(delegate,items,selectedIndex,callback),RemoteAlbumPageDelegate.Callback{

    // Overrides the parent's local menu, so the toolbar inflated in onViewCreated shows the remote
    // entries.
    override fun getActionToolbarMenu(): Int {
        return R.menu.menu_album_page_item_preview
    }

    override fun onActionToolbarMenuItemClick(menuItem: MenuItem) {
        // The parent's version is empty, so this call adds nothing today.
        super.onActionToolbarMenuItemClick(menuItem)
        if (menuItem.itemId == R.id.menuDownload) {
            // The item is read from the same list the parent gave the pager, so the index matches
            // the visible page.
            val item = items[requireView().viewPager2.currentItem]
            val key = item.mediaItemUrl
            val fileName = item.mediaItemFileName
            // Download state is keyed by the file name, as on the album pages, and the file's url
            // is fetched; an item already on disk only gets a toast and no second download.
            if (delegate.isDownloaded(fileName)) {
                Toast.makeText(requireContext(), R.string.case_ui_core_downloader_complete_title, Toast.LENGTH_SHORT).show()
            } else {
                // One item is wrapped in a list, and this fragment is the callback, so completion
                // comes back to onDownloadCallback.
                delegate.download(listOf(DownloadInfo(key, fileName)), this)
            }
        }
    }

    override fun onDownloadCallback(path: List<String>, success: List<String>) {
        // The paths and the successful ones go unchanged to the callback given in the constructor.
        callback.onDownloadCallback(path, success)
    }



}
