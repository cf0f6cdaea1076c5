/*
 * A square grid cell for a camera media item that shows its size text, cover image, a selection
 * checkbox and a downloaded icon. After construction, the host calls bindData to fill in the item,
 * onSelectView to show or hide the checkbox, onSelect to check it, and setDownloaded to toggle the
 * icon. The square shape comes from DimensionRatioFrameLayout.
 */
package cn.renvofen.caeuicore.album.widget

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import cn.renvofen.caeuicore.R
import cn.renvofen.caeuicore.album.MediaItem
import cn.renvofen.caeuicore.album.RemoteAlbumItemView
import cn.renvofen.caeuicore.loadImage

open class CameraMediaItemView(context: Context) : DimensionRatioFrameLayout(context),
    RemoteAlbumItemView<MediaItem> {

    var tvSize: TextView? = null
    var ivCover: ImageView? = null

    init {
        // Attaching to this view puts the layout's children directly inside the frame, so the
        // later findViewById calls on this view can resolve them.
        LayoutInflater.from(context).inflate(R.layout.view_camera_media_item, this, true)
        setBackgroundColor(Color.parseColor("#10000000"))
        tvSize = findViewById(R.id.viewSize)
        ivCover = findViewById(R.id.viewCover)
    }

    /**
     * A ratio of 1 makes the parent measure a height equal to the exact width.
     */
    override val dimensionRatio: Float
        get() = 1f

    override fun bindData(data: MediaItem) {
        findViewById<TextView>(R.id.viewSize).text = data.getSize(context)
        findViewById<ImageView>(R.id.viewCover).loadImage(data.getMediaItemCoverPath())
    }

    /**
     * This only shows or hides the checkbox; its checked state is set separately by onSelect.
     */
    override fun onSelectView(on: Boolean) {
        findViewById<CheckBox>(R.id.viewCheckbox).visibility = if (on) View.VISIBLE else View.GONE
        println("====view onSelectView=${on}")
    }

    override fun setDownloaded(downloaded: Boolean) {
        findViewById<ImageView>(R.id.viewDownloadedIcon).visibility = if (downloaded) View.VISIBLE else View.GONE
    }

    override fun onSelect(isSelected: Boolean) {
        findViewById<CheckBox>(R.id.viewCheckbox).isChecked = isSelected
    }

}
