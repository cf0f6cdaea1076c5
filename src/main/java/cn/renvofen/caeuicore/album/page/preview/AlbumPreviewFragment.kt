/*
 * Shows a list of media items page by page in a ViewPager2 inside a dialog, starting at
 * selectedIndex. Share and delete are handled here, and other toolbar items go to an open hook for
 * subclasses. Delete asks for confirmation and then calls the delegate with this fragment as
 * callback. When the delete result arrives, the deleted item is taken out of the list shared with
 * the pager adapter before the adapter is notified. The result is then passed on to the outer
 * callback.
 */
package cn.renvofen.caeuicore.album.page.preview

import android.app.Dialog
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AlertDialog
import androidx.core.app.ShareCompat
import androidx.fragment.app.DialogFragment

import cn.renvofen.caeuicore.R
import cn.renvofen.caeuicore.album.MediaIntentHelper
import cn.renvofen.caeuicore.album.MediaItem
import cn.renvofen.caeuicore.album.page.AlbumPageDelegate

import kotlinx.android.synthetic.main.frg_album_page_item_preview.view.*

open class AlbumPreviewFragment(
    private val delegate: AlbumPageDelegate,
    private val items: List<MediaItem>,
    private val selectedIndex:Int,
    private val callback: AlbumPageDelegate.Callback
): DialogFragment(),AlbumPageDelegate.Callback{


    /**
     * 被删除的列表
     * */
    private val removePath = mutableListOf<String>()

    // Returns a plain Dialog styled with R.style.AppTheme2, and the view from onCreateView fills
    // it.
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return Dialog(requireContext(),R.style.AppTheme2)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.frg_album_page_item_preview,container,false)
    }

    // Subclasses override this to supply their own menu resource.
    protected open fun getActionToolbarMenu():Int{
        return R.menu.menu_album_page_item_local
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().viewToolbarView.inflateMenu(getActionToolbarMenu())
        // Returning true for every item marks each click as handled, including ones the hook
        // ignores.
        requireView().viewToolbarView.setOnMenuItemClickListener {
            when(it.itemId){
                R.id.menuShare ->{
                    onMediaShare()
                }
                R.id.menuDelete ->{
                    deleteAction()
                }
                else ->{
                    onActionToolbarMenuItemClick(it)
                }
            }
            return@setOnMenuItemClickListener true
        }
        // The adapter is set before setCurrentItem, so selectedIndex refers to an existing page.
        // The false argument jumps there without a scroll animation.
        requireView().viewPager2.adapter = PageItemPreviewAdapter(items)
        requireView().viewPager2.setCurrentItem(selectedIndex,false)
        requireView().bt_back.setOnClickListener {
            dismiss()
        }
    }

    private fun deleteAction(){
        AlertDialog.Builder(requireContext())
            .setMessage(R.string.case_ui_core_delete_file_tips)
            .setNegativeButton(android.R.string.cancel,null)
            .setPositiveButton(android.R.string.ok){ _, _ ->
                // With every item deleted there is no current page to delete.
                val item = items.getOrNull(requireView().viewPager2.currentItem) ?: return@setPositiveButton
                val path = item.mediaItemPath
                // Below Android 11 the delegate deletes by path. From Android 11 on, delete2
                // receives the MediaItem itself.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R){
                    delegate.delete(listOf(path),this)
                }else{
                    delegate.delete2(listOf(item) ,this)
                }
            }
            .show()
    }

    protected open fun onActionToolbarMenuItemClick(menuItem: MenuItem){
        //空实现
    }

    override fun onLoadAlbumCallback(list: List<MediaItem>, page: Int) {
        //do nothing...
    }

    // The pages are updated first, so the screen has already dropped the item when the outer
    // callback runs.
    override fun onDeleteCallback(path: List<String>, success: List<String>) {
        onDeleteResponse(path,success)
        callback.onDeleteCallback(path, success)
    }

    private fun onDeleteResponse(deletePath:List<String> , success: List<String>){
        if (success.isEmpty()){
            return
        }
        // Only the first deleted path is handled, because this screen deletes one item at a time;
        // a path that was not deleted keeps its page.
        val key = success.first()
        // An index of -1 means either no item has that path or the list cannot be changed; then
        // the page stays.
        val index = removeItem(key)
        if (index != -1){
            removePath.add(key)
            // This runs after the removal, so getItemCount already gives the new size. For
            // example, deleting page 1 of 3 leaves 2 items and notifies removal at 1.
            requireView().viewPager2.adapter?.notifyItemRemoved(index)
        }
    }

    // Removes the first item whose mediaItemPath equals path and returns its former index. This
    // works only when the list passed in is a MutableList at runtime.
    private fun removeItem(path:String):Int{
        if (items is MutableList){
            for ((index,value) in items.withIndex()){
                if (value.mediaItemPath == path){
                    // The method returns right after removeAt, so the loop never goes on over the
                    // changed list.
                    items.removeAt(index)
                    return index
                }
            }
        }
        return -1
    }

    private fun onMediaShare(){
        if (items.isEmpty()){
            return
        }
        if (requireView().viewPager2 == null){
            return
        }
        val item = items[requireView().viewPager2.currentItem]
        val uri = MediaIntentHelper.getUri(requireContext(),item.mediaItemPath)
        // A wildcard MIME type is chosen from isMediaItemVideo, and the stream is a Uri from
        // MediaIntentHelper.
        val type = if (item.isMediaItemVideo) "video/*" else "image/*"
        // ShareCompat builds a send intent that carries the stream, and startActivity then hands
        // it to the system.
        val intent = ShareCompat.IntentBuilder.from(requireActivity())
            .setType(type)
            .setStream(uri)
            .intent
        startActivity(intent)
    }

}
