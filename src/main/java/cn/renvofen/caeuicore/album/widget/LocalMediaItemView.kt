/*
 * A square grid cell for a local media item. It shows only a cover image and a selection checkbox,
 * with no size label or downloaded icon. The host calls bindData, onSelectView and onSelect, which
 * find their children on each call.
 */
package cn.renvofen.caeuicore.album.widget

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import cn.renvofen.caeuicore.R
import cn.renvofen.caeuicore.album.MediaItem
import cn.renvofen.caeuicore.album.SelectionItemView
import cn.renvofen.caeuicore.loadImage

class LocalMediaItemView(context: Context) : DimensionRatioFrameLayout(context), SelectionItemView<MediaItem> {

    init {
        // Attaching to this view lets the findViewById calls below find the inflated cover and
        // checkbox.
        LayoutInflater.from(context).inflate(R.layout.view_local_album_item, this, true)
        setBackgroundColor(Color.parseColor("#10000000"))
    }

    override val dimensionRatio: Float
        get() = 1f

    override fun bindData(data: MediaItem) {
        findViewById<ImageView>(R.id.viewCover).loadImage(data.getMediaItemCoverPath())
    }

    /**
     * GONE hides the checkbox and takes up no layout space.
     */
    override fun onSelectView(on: Boolean) {
        findViewById<CheckBox>(R.id.viewCheckbox).visibility = if (on) View.VISIBLE else View.GONE
    }

    /**
     * This sets only the checked state; visibility is handled by onSelectView.
     */
    override fun onSelect(isSelected: Boolean) {
        findViewById<CheckBox>(R.id.viewCheckbox).isChecked = isSelected
    }

}
