/*
 * Serves as one page of the camera album on top of RemoteAlbumPageFragment, wiring a
 * CameraAlbumThumbnailViewModel in as the source of the grid's thumbnails. In onViewInit the view
 * model is created and initialised with this page as its Event, and is then passed to the adapter.
 * Clicks go to the page event first; then a video goes to the view model by path and a photo opens
 * the preview. Loading uses the shared album progress dialog.
 */
package cn.renvofen.qscase.ui.album

import android.widget.ImageView
import cn.renvofen.caeuicore.album.MediaItem
import cn.renvofen.caeuicore.album.page.PageFragmentEvent
import cn.renvofen.caeuicore.album.page.RemoteAlbumPageDelegate
import cn.renvofen.caeuicore.album.page.fragment.RemoteAlbumPageFragment
import cn.renvofen.caeuicore.album.widget.dismissProgressDialog
import cn.renvofen.caeuicore.album.widget.showProgressDialog
import cn.renvofen.qscase.ui.camera.album.CameraAlbumThumbnailViewModel
import cn.renvofen.qscase.ui.camera.preview.RemoteAlbumPreviewFragmentWrapper
import m.mifan.acase.core.viewmodel.getViewModel

/**
 * A page of the camera album: camera cells with the downloaded badge, a photo opens the camera
 * preview pager and a video plays in the camera's video player.
 */
class RemoteAlbumPageFragmentWrapper(
    private val delegate: RemoteAlbumPageDelegate,
    pageId: Int,
    event: PageFragmentEvent
) : RemoteAlbumPageFragment(delegate, pageId, event), CameraAlbumThumbnailViewModel.Event {
    /**
     * The adapter is built with the fragment, but it receives its view model only later, in
     * onViewInit.
     */
    override val remoteAdapter = RemoteAlbumPageAdapterWrapper(delegate, this)
    private lateinit var thumbnailViewModel: CameraAlbumThumbnailViewModel

    /**
     * The adapter gets the view model before super.onViewInit runs, so it already has it when the
     * base class's setup runs.
     */
    override fun onViewInit() {
        thumbnailViewModel = getViewModel()
        thumbnailViewModel.init(this)
        remoteAdapter.setViewModel(thumbnailViewModel)
        super.onViewInit()
    }

    override fun onItemClick(position: Int, item: MediaItem) {
        event.onItemClick(position, item)
        if (item.isMediaItemVideo) {
            // Videos are passed to the view model by their path, not their position.
            thumbnailViewModel.gridViewSelectOrCancelOnce(item.mediaItemPath)
        } else {
            // The preview gets the adapter's whole item list, so position must index that same
            // list.
            RemoteAlbumPreviewFragmentWrapper(delegate, adapter.getItemList(), position, this)
                .show(childFragmentManager, "preview")
        }
    }

    /**
     * A cell is found by the view tag that equals the camera file handle; the result is null when
     * no attached view carries that tag.
     */
    override fun gridViewFindViewWithTag(fileHandle: Int): ImageView? =
        getRecyclerView().findViewWithTag(fileHandle)

    /**
     * The cap equals the size it is given, so no items are left out.
     */
    override fun getWindowVisibleCountMax(size: Int) = size

    override fun hasData() = adapter.itemCount > 0

    override fun onShowLoading(work: Boolean) {
        // Shows no message, sets no timeout and gives an empty timeout action; false dismisses
        // whichever album progress dialog is showing.
        if (work) requireActivity().showProgressDialog({}, -1) else dismissProgressDialog()
    }

    override fun onRelease() {
        // Releasing the page closes the whole hosting activity.
        requireActivity().finish()
    }
}
