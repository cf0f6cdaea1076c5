/*
 * Binds each media item to a zoomable PhotoView page for a pager. getItemCount and
 * onBindViewHolder read the list on each call, so a caller that edits the list must notify this
 * adapter. bind picks one image source per item: a local copy from MediaStorage if one exists for
 * the file name, else an icatch thumbnail loaded through Glide, else the item's cover path. Video
 * and non-video items follow the same three-step choice.
 */
package cn.renvofen.qscase.ui.camera.preview

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import cn.renvofen.caeuicore.GlideApp
import cn.renvofen.caeuicore.album.MediaItem
import cn.renvofen.caeuicore.album.MediaStorage
import cn.renvofen.caeuicore.loadImagePreview
import cn.renvofen.qscase.R

import com.bumptech.glide.load.engine.DiskCacheStrategy

import m.mifan.acase.icatch.IcatchThumbnailModel
import m.mifan.acase.icatch.isIcatchThumbnailUrl
import m.mifan.acase.icatch.parseIcatchFileId

import uk.co.senab.photoview.PhotoView

class PageItemPreviewAdapterWrapper(private val items: List<MediaItem>) :
    RecyclerView.Adapter<PageItemPreviewAdapterWrapper.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.view_album_page_item_preview_wrapper, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(items[position])
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val viewCover: PhotoView = itemView.findViewById(R.id.viewCoverView)

        fun bind(item: MediaItem) {
            if (item.isMediaItemVideo) {
                // A local file wins, so an item already saved under its file name is shown from
                // MediaStorage's path instead of its cover path.
                if (MediaStorage.exists(item.mediaItemFileName)) {
                    viewCover.loadImagePreview(MediaStorage.getPath(item.mediaItemFileName))
                } else if (isIcatchThumbnailUrl(item.mediaItemCoverPath)) {
                    // DiskCacheStrategy.NONE keeps Glide from writing this thumbnail to its disk
                    // cache, so it is fetched again on each bind unless it is still held in
                    // memory.
                    GlideApp.with(itemView.context).load(IcatchThumbnailModel(parseIcatchFileId(item.mediaItemCoverPath)))
                        .diskCacheStrategy(DiskCacheStrategy.NONE).into(viewCover)
                } else {
                    // Any other cover path goes straight to loadImagePreview.
                    viewCover.loadImagePreview(item.mediaItemCoverPath)
                }
            } else {
                if (MediaStorage.exists(item.mediaItemFileName)) {
                    viewCover.loadImagePreview(MediaStorage.getPath(item.mediaItemFileName))
                } else if (isIcatchThumbnailUrl(item.mediaItemCoverPath)) {
                    GlideApp.with(itemView.context).load(IcatchThumbnailModel(parseIcatchFileId(item.mediaItemCoverPath)))
                        .diskCacheStrategy(DiskCacheStrategy.NONE).into(viewCover)
                } else {
                    viewCover.loadImagePreview(item.mediaItemCoverPath)
                }
            }
        }
    }
}
