package cn.renvofen.caeuicore.album

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Spacing of the album grid: each cell gets space on every side; full-row day headers get none.
 */
class AlbumItemDecoration(private val space: Int) : RecyclerView.ItemDecoration() {
    /**
     * The cast needs a GridLayoutManager; under any other layout manager this throws
     * ClassCastException.
     */
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val params = view.layoutParams as GridLayoutManager.LayoutParams
        // Only single-span cells get padding, so cells are 2 × space apart: space 4 gives 8
        // between cells and 4 at the edges. Wider items keep the zero rect.
        if (params.spanSize == 1) outRect.set(space, space, space, space)
    }
}
