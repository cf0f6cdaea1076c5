/*
 * Shows one album page as a grid of media items in a RecyclerView and lets the user select,
 * delete, share and open them. onViewInit builds the adapter, shows a progress dialog and asks the
 * AlbumPageDelegate for page 0; the delegate answers through onLoadAlbumCallback, which fills both
 * the adapter and cacheDataList. Each time the fragment resumes it registers itself with the
 * PageFragmentEvent as the current controller, so the host's select-all, selection-mode and action
 * calls reach this page. Item clicks and selection changes are forwarded to the event before the
 * fragment opens the video player or the preview.
 */
package cn.renvofen.caeuicore.album.page.fragment

import android.content.Intent
import android.os.Build
import android.os.Parcelable
import android.widget.FrameLayout
import androidx.core.app.ShareCompat
import androidx.recyclerview.widget.RecyclerView
import cn.renvofen.caeuicore.R
import cn.renvofen.caeuicore.album.AlbumGridlayoutManager
import cn.renvofen.caeuicore.album.AlbumItemDecoration
import cn.renvofen.caeuicore.album.MediaIntentHelper
import cn.renvofen.caeuicore.album.MediaItem
import cn.renvofen.caeuicore.album.page.AlbumPageDelegate
import cn.renvofen.caeuicore.album.page.PageFragmentController
import cn.renvofen.caeuicore.album.page.PageFragmentEvent
import cn.renvofen.caeuicore.album.page.adapter.AlbumPageAdapter
import cn.renvofen.caeuicore.album.page.adapter.GroupAlbumAdapter
import cn.renvofen.caeuicore.album.page.adapter.SelectionAdapter
import cn.renvofen.caeuicore.album.page.preview.AlbumPreviewFragment
import cn.renvofen.caeuicore.album.page.preview.VideoPlayerActivity
import cn.renvofen.caeuicore.album.widget.dismissProgressDialog
import cn.renvofen.caeuicore.album.widget.showProgressDialog
import cn.renvofen.caeuicore.dp
import m.mifan.ui.fragment.ViewPagerFragment

/**
 * Action codes that the host passes to onActionChange; a subclass adds its own code alongside
 * these two.
 */
const val ACTION_DELETE = 1
const val ACTION_SHARE = 3

/**
 * Open so that subclasses can supply their own adapter and override the delete path and item
 * clicks.
 */
open class AlbumPageFragment(
    private val delegate: AlbumPageDelegate,
    private val pageId: Int,
    protected val event: PageFragmentEvent
) : ViewPagerFragment(), PageFragmentController, AlbumPageDelegate.Callback,
    SelectionAdapter.Event<MediaItem> {
    override fun layout(): Int {
        return R.layout.frg_album_page
    }

    override fun onResume() {
        super.onResume()
        // Re-registered on every resume, so whichever page resumed last receives the controller
        // calls.
        event.onSetPageFragmentController(this)
        println("===================onResume:" + pageId)
    }

    override fun onPause() {
        super.onPause()
    }

    protected fun getRecyclerView() : RecyclerView {
        return requireView().findViewById(R.id.viewRecyclerView)
    }

    protected fun getLoadingView() : FrameLayout {
        return requireView().findViewById(R.id.viewVideoLoading)
    }


    override fun onSelectViewChange(on: Boolean) {
        adapter.setSelectView(on)
    }

    override fun onSelectedAll(yes: Boolean) {
        if (yes) {
            adapter.selectAll()
        } else {
            adapter.unSelectAll()
        }
    }

    override fun getSelectedCount(): Int {
        return adapter.selectedItemCount()
    }

    /**
     * Codes other than ACTION_DELETE and ACTION_SHARE are ignored here.
     */
    override fun onActionChange(action: Int) {
        when (action) {
            ACTION_DELETE -> {
                // isLocalAlbum() picks between deleting MediaItems through delete2 and deleting by
                // path through delete.
                if (isLocalAlbum()) {
                    delete2()
                } else {
                    delete()
                }
            }
            ACTION_SHARE -> {
                onMediaShare()
            }
        }
    }

    /**
     * Called once from onViewInit; subclasses override it to supply their own adapter.
     */
    protected open fun getAlbumPageAdapter() : GroupAlbumAdapter<*> {
        return AlbumPageAdapter(this@AlbumPageFragment)
    }

    protected val cacheDataList: MutableList<MediaItem> = mutableListOf()
    /**
     * Assigned in onViewInit, so any controller or callback method that runs before it throws
     * UninitializedPropertyAccessException.
     */
    protected lateinit var adapter: GroupAlbumAdapter<*>
    private var currentPage = 0

    override fun onViewInit() {
        super.onViewInit()
        // The adapter has to exist before the layout manager is built, because
        // AlbumGridlayoutManager takes it as an argument.
        adapter = getAlbumPageAdapter()
        getRecyclerView().layoutManager = AlbumGridlayoutManager(requireContext(), adapter)
        getRecyclerView().adapter = adapter
        getRecyclerView().addItemDecoration(
            AlbumItemDecoration(getRecyclerView().dp(1))
        )
        adapter.loadMoreEvent = {
        }
        // The dialog stays up until onLoadAlbumResponse dismisses it.
        requireActivity().showProgressDialog({}, -1)
        currentPage = 0
        delegate.loadAlbum(pageId, currentPage, this)
    }

    override fun onLoadAlbumCallback(list: List<MediaItem>, page: Int) {
        onLoadAlbumResponse(list, page)
    }

    override fun onDeleteCallback(path: List<String>, success: List<String>) {
        onDeleteResponse(path, success)
    }

    private fun onMediaShare() {
        val paths: MutableList<String> = mutableListOf()
        var isVideo = false
        for (item in adapter.getSelectedItems()) {
            isVideo = item.isMediaItemVideo()
            val path = item.getMediaItemPath()
            paths.add(path)
        }
        val mediaType = if (isVideo) { "video/*" } else { "image/*" }
        val builder = ShareCompat.IntentBuilder.from(requireActivity()).setType(mediaType)
        for (path in paths) {
            val shareUri = MediaIntentHelper.getUri(requireContext(), path)
            // Paths for which MediaIntentHelper returns no Uri are left out of the share intent
            // instead of failing it.
            shareUri?.let { builder.addStream(it) }
        }
        startActivity(builder.intent)
    }

    private fun delete() {
        val data: MutableList<String> = mutableListOf()
        for (item in adapter.getSelectedItems()) {
            val path = item.getMediaItemPath()
            data.add(path)
        }
        delegate.delete(data, this)
    }

    /**
     * From Android R (API 30) onward the selected MediaItems are handed to delegate.delete2; older
     * versions fall back to deleting by path.
     */
    private fun delete2() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            delete()
            return
        }
        val data = adapter.getSelectedItems()
        println("==========delete:" + data.joinToString())
        delegate.delete2(data, this)
    }

    /**
     * Only the paths reported in success are removed from the adapter, so items that failed to
     * delete stay in the grid.
     */
    protected fun onDeleteResponse(path: List<String>, success: List<String>) {
        if (success.isNotEmpty()) {
            adapter.removeItem(success)
        }
    }

    private fun onLoadAlbumResponse(data: List<MediaItem>, page: Int) {
        dismissProgressDialog()
        // Page 0 replaces both the adapter contents and cacheDataList, and later pages append to
        // both, so the two lists hold the same items.
        if (page == 0) {
            adapter.refreshData(data)
            cacheDataList.clear()
            cacheDataList.addAll(data)
        } else {
            adapter.addItems(data)
            cacheDataList.addAll(data)
        }
    }

    override fun onItemSelectedChange(selectedCount: Int) {
        event.onItemSelectedChange(selectedCount)
    }

    override fun onItemClick(position: Int, item: MediaItem) {
        event.onItemClick(position, item)
        if (item.isMediaItemVideo()) {
            VideoPlayerActivity.openForResult(this, item.getMediaItemCoverPath(), item)
        } else {
            // The preview receives the adapter's full item list and the clicked position, so it
            // can page through every loaded item.
            val fragment = AlbumPreviewFragment(delegate, adapter.getItemList(), position, this)
            fragment.show(childFragmentManager, "preview")
        }
    }

    var fileCount = 0
    var isPhotoLoadEnd = false
    var hasPhotoPauseLoad = false
    var isVideoLoadEnd = false
    var hasVideoPauseLoad = false
    var pausePhotoLoadData = false
    var pauseVideoLoadData = false
    var pauseLoadData = false

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The result's "deletePath" extra carries the MediaItem to remove.
        if (requestCode == 10010) {
            val item = data?.getParcelableExtra<Parcelable>("deletePath") as MediaItem?
            item?.let {
                val path = item.getMediaItemPath()
                println("123-> deletePath=" + path)
                // Paths containing "|" are deleted through the delegate; others are only dropped from the list
                if (path.contains("|")) {
                    delegate.delete(listOf(path), this@AlbumPageFragment)
                } else {
                    // Reports the path as already deleted, which removes it from the adapter
                    // through onDeleteResponse.
                    onDeleteCallback(listOf(path), listOf(path))
                }
            }
        }
    }

    /**
     * Defaults to true; a subclass returns false to always delete by path.
     */
    open fun isLocalAlbum() : Boolean {
        return true
    }
}
