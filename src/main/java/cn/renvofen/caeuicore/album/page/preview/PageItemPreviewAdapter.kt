/*
 * Supplies the pages of the preview ViewPager2, one per MediaItem. Each page is a PhotoView that
 * shows the item's cover through loadImagePreview. The count and the bound item are read from the
 * list on each call, so removals by the fragment show once it notifies the adapter.
 */
package cn.renvofen.caeuicore.album.page.preview

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import cn.renvofen.caeuicore.R
import cn.renvofen.caeuicore.album.MediaItem
import cn.renvofen.caeuicore.loadImagePreview

import uk.co.senab.photoview.PhotoView

class PageItemPreviewAdapter(private val items:List<MediaItem>):
    RecyclerView.Adapter<PageItemPreviewAdapter.ViewHolder>(){

    class ViewHolder(itemView:View):RecyclerView.ViewHolder(itemView){

        private val viewCover = itemView.findViewById<PhotoView>(R.id.viewCoverView)

        /**
         * Both branches load mediaItemCoverPath, so a video page shows its cover just like an
         * image.
         */
        fun bind(item:MediaItem){
            if (item.isMediaItemVideo){
                viewCover.loadImagePreview(item.mediaItemCoverPath)
            }else{
                viewCover.loadImagePreview(item.mediaItemCoverPath)
            }
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false because the RecyclerView adds the view to the parent itself.
        val layout = LayoutInflater.from(parent.context)
            .inflate(R.layout.view_album_page_item_preview,parent,false)
        return ViewHolder(layout)
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(items[position])
    }
}
