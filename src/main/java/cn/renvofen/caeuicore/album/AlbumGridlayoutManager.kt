/*
 * A three-column grid where GroupAdapter header rows span the full width and other rows take one
 * cell, so a header plus four items gives rows of 1, 3 and 1.
 */
package cn.renvofen.caeuicore.album

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager
import cn.renvofen.caeuicore.album.page.adapter.GroupAlbumAdapter

class AlbumGridlayoutManager(
    context: Context,
    private val adapter: GroupAlbumAdapter<*>
) : GridLayoutManager(context, 3) {

    init {
        spanSizeLookup = object : SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return if (adapter.isGroup(position))
                    spanCount
                else
                    1
            }
        }
    }
}
