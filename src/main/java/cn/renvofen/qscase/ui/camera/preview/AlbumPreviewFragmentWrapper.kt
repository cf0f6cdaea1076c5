/*
 * A full-screen dialog that pages through media items in a ViewPager2, opening at selectedIndex.
 * Its toolbar offers share, delete and subclass-defined actions. Delete asks for confirmation and
 * then hands the current item's path to the delegate, with this fragment as the callback.
 * onDeleteCallback first drops the deleted page from the items list, which the adapter shares, and
 * notifies the adapter. It then forwards the same result to the outer callback.
 */
package cn.renvofen.qscase.ui.camera.preview

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ShareCompat
import androidx.fragment.app.DialogFragment
import androidx.viewpager2.widget.ViewPager2

import cn.renvofen.caeuicore.album.MediaIntentHelper
import cn.renvofen.caeuicore.album.MediaItem
import cn.renvofen.caeuicore.album.page.AlbumPageDelegate
import cn.renvofen.qscase.R

open class AlbumPreviewFragmentWrapper(
    private val delegate: AlbumPageDelegate,
    private val items: List<MediaItem>,
    private val selectedIndex: Int,
    private val callback: AlbumPageDelegate.Callback
) :
    DialogFragment(), AlbumPageDelegate.Callback {

    /**
     * Paths whose pages this fragment removed after a successful delete.
     */
    private val removePath = mutableListOf<String>()

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return Dialog(requireContext(), R.style.AppTheme2)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.frg_album_page_item_preview_wrapper, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<Toolbar>(R.id.viewToolbarView).inflateMenu(getActionToolbarMenu())
        // The listener returns true for every item, so each menu click counts as handled.
        view.findViewById<Toolbar>(R.id.viewToolbarView).setOnMenuItemClickListener {
            when (it.itemId) {
                R.id.menuShare -> onMediaShare()
                R.id.menuDelete -> deleteAction()
                else -> onActionToolbarMenuItemClick(it)
            }
            return@setOnMenuItemClickListener true
        }

        // The adapter gets this same list instance, so removeItem's edits are exactly what the
        // pager displays.
        view.findViewById<ViewPager2>(R.id.viewPager2).adapter = PageItemPreviewAdapterWrapper(items)
        // Passing false jumps straight to the selected page without a smooth scroll.
        view.findViewById<ViewPager2>(R.id.viewPager2).setCurrentItem(selectedIndex, false)

        view.findViewById<ImageView>(R.id.bt_back).setOnClickListener {
            dismiss()
        }
    }

    private fun deleteAction() {
        AlertDialog.Builder(requireContext())
            .setMessage(R.string.case_ui_core_delete_file_tips)
            .setNegativeButton(android.R.string.cancel, null)
            .setPositiveButton(android.R.string.ok) { dialog, which ->
                // With every item deleted there is no current page to delete.
                val mediaItem =
                    items.getOrNull(view!!.findViewById<ViewPager2>(R.id.viewPager2).currentItem) ?: return@setPositiveButton
                // Passing this as the callback routes the result back through onDeleteCallback.
                delegate.delete(listOf(mediaItem.mediaItemPath), this)
            }.show()
    }

    /**
     * Only the first deleted path is handled, so a multi-path result removes one page; a path
     * that was not deleted keeps its page.
     */
    private fun onDeleteResponse(path: List<String>, success: List<String>) {
        if (success.isNotEmpty()) {
            val mPath = success.first()
            val removedIndex = removeItem(mPath)
            // It is -1 when the list is not mutable or no item has that path, and then the adapter
            // is not notified.
            if (removedIndex != -1) {
                removePath.add(mPath)
                view!!.findViewById<ViewPager2>(R.id.viewPager2).adapter?.notifyItemRemoved(removedIndex)
            }
        }
    }

    /**
     * Removes the first item whose path matches and returns its former index, or -1. For example,
     * with paths [a, b, c] and path b, it removes b and returns 1. Returning right after removeAt
     * stops the loop from going on over the shrunken list.
     */
    private fun removeItem(path: String) = kotlin.run {
        if (items is MutableList) {
            items.forEachIndexed { index, mediaItem ->
                if (mediaItem.mediaItemPath == path) {
                    items.removeAt(index)
                    return@run index
                }
            }
        }
        return@run -1
    }

    private fun onMediaShare() {
        // The isNotEmpty check keeps currentItem from indexing an empty list.
        if (items.isNotEmpty() && view!!.findViewById<ViewPager2>(R.id.viewPager2) != null) {
            val mediaItem = items[view!!.findViewById<ViewPager2>(R.id.viewPager2).currentItem]
            val mimeType = when (mediaItem.isMediaItemVideo) {
                true -> "video/*"; else -> "image/*"
            }
            val contentUri = MediaIntentHelper.getUri(requireContext(), mediaItem.mediaItemPath)
            val builder = ShareCompat.IntentBuilder.from(requireActivity()).setType(mimeType).setStream(contentUri)
            startActivity(builder.intent)
        }
    }

    /**
     * Subclasses can supply their own menu. Share and delete ids are still handled first, and only
     * other ids reach onActionToolbarMenuItemClick.
     */
    protected open fun getActionToolbarMenu() = R.menu.menu_album_page_item_local
    protected open fun onActionToolbarMenuItemClick(menuItem: MenuItem) {}

    /**
     * Album loading results are ignored here.
     */
    override fun onLoadAlbumCallback(list: List<MediaItem>, page: Int) {

    }

    /**
     * The page is removed locally before the result is forwarded, so the outer callback runs after
     * the pager has been updated.
     */
    override fun onDeleteCallback(path: List<String>, success: List<String>) {
        onDeleteResponse(path, success)
        callback.onDeleteCallback(path, success)
    }
}
