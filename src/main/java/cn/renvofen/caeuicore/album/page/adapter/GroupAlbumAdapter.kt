/*
 * Groups media items by calendar day. Two items are in different groups when their formatted dates
 * differ, and a GroupItem carrying that date string serves as the header row. It also removes
 * items by path.
 */
package cn.renvofen.caeuicore.album.page.adapter

import android.view.ViewGroup

import cn.renvofen.caeuicore.album.GroupItem
import cn.renvofen.caeuicore.album.MediaItem
import cn.renvofen.caeuicore.album.SelectionViewHolder
import cn.renvofen.caeuicore.album.widget.GroupItemView

import java.text.SimpleDateFormat

abstract class GroupAlbumAdapter<VH : SelectionViewHolder>(event: SelectionAdapter.Event<MediaItem>) :
    SelectionAdapter<MediaItem, VH>(event) {
    /**
     * The pattern has day precision, so items from 08:00 and 23:00 of the same day format alike
     * and share one header. This one SimpleDateFormat instance is used by every call in the
     * adapter.
     */
    private val dateFormat: SimpleDateFormat = SimpleDateFormat("yyyy/MM/dd")
    override fun onCreateGroupViewHolder(parent: ViewGroup, viewType: Int): SelectionViewHolder {
        val v = GroupItemView(parent.context)
        return SelectionViewHolder(v)
    }

    override fun isNeedAddGroupItem(item: MediaItem, preItem: MediaItem): Boolean {
        return dateFormat.format(item.getMediaItemTime()) != dateFormat.format(preItem.getMediaItemTime())
    }

    override fun getGroupTitle(item: MediaItem): String {
        return dateFormat.format(item.getMediaItemTime())
    }

    override fun isGroupItem(item: MediaItem): Boolean {
        return item is GroupItem
    }

    override fun toGroupItem(item: MediaItem): MediaItem {
        return GroupItem(dateFormat.format(item.getMediaItemTime()))
    }

    /**
     * For each path, removes the first item whose path matches, then redraws the whole list once.
     * Returning from the outer lambda right after a removal ends the scan for that path. A path
     * with no match removes nothing.
     */
    fun removeItem(path: List<String>) {
        path.forEach { p ->
            items.forEachIndexed { index, mediaItem ->
                if (mediaItem.getMediaItemPath() == p) {
                    removeItem(index)
                    return@forEach
                }
            }
        }
        notifyDataSetChanged()
    }
}
