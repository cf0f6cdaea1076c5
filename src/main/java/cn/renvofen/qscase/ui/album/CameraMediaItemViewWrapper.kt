/*
 * Camera album cell that shows a size label only for videos. It loads the cover through Glide with
 * an IcatchThumbnailModel when the cover path is an iCatch thumbnail URL, and through loadImage
 * otherwise.
 */
package cn.renvofen.qscase.ui.album

import android.content.Context
import android.util.Log
import androidx.core.view.isVisible
import cn.renvofen.caeuicore.GlideApp
import cn.renvofen.caeuicore.album.MediaItem
import cn.renvofen.caeuicore.album.widget.CameraMediaItemView
import cn.renvofen.caeuicore.loadImage
import com.bumptech.glide.load.engine.DiskCacheStrategy
import m.mifan.acase.icatch.IcatchThumbnailModel
import m.mifan.acase.icatch.isIcatchThumbnailUrl
import m.mifan.acase.icatch.parseIcatchFileId

class CameraMediaItemViewWrapper(context: Context) : CameraMediaItemView(context) {
    override fun bindData(data: MediaItem) {
        // Logs every bind with its cover path.
        Log.d("123->", "CameraMediaItemViewWrapper bindData  ${data.getMediaItemCoverPath()}")
        tvSize?.isVisible = data.isMediaItemVideo()
        tvSize?.text = data.getSize(context)

        // For iCatch thumbnails the file id is parsed from the URL and the image is kept out of
        // the disk cache.
        if (isIcatchThumbnailUrl(data.getMediaItemCoverPath())) {
            GlideApp.with(context)
                .load(IcatchThumbnailModel(parseIcatchFileId(data.getMediaItemCoverPath())))
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(ivCover!!)
        } else {
            ivCover?.loadImage(data.getMediaItemCoverPath())
        }
    }

}
