/*
 * Adapter for local media that shows each item in a LocalMediaItemView. Its per-item bind only
 * decides whether to request the next page.
 */
package cn.renvofen.caeuicore.album.page.adapter

import android.view.ViewGroup

import cn.renvofen.caeuicore.album.MediaItem
import cn.renvofen.caeuicore.album.SelectionViewHolder
import cn.renvofen.caeuicore.album.widget.LocalMediaItemView

class AlbumPageAdapter(event: SelectionAdapter.Event<MediaItem>) : GroupAlbumAdapter<SelectionViewHolder>(event) {
    override fun onCreateSelectionViewHolder(parent: ViewGroup, viewType: Int): SelectionViewHolder {
        return SelectionViewHolder(LocalMediaItemView(parent.context))
    }

    override fun onBindViewHolder(holder: SelectionViewHolder, position: Int, item: MediaItem, payload: String) {
        // On the last row while idle, loadStatus is set to loading before loadMoreEvent fires.
        // That way SelectionAdapter's identical check after this call does not fire a second time.
        if(loadStatus==-1&&position >= (itemCount - loadMoreTriggerSize) && itemCount >= loadMoreTriggerSize){
            loadStatus = 0
            loadMoreEvent?.invoke()
        }
    }
}
