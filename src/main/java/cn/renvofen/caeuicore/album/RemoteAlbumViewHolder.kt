/*
 * Holder whose item view must implement RemoteAlbumItemView; the cast runs at construction, and
 * the downloaded flag is forwarded.
 */
package cn.renvofen.caeuicore.album

import android.view.View

open class RemoteAlbumViewHolder(itemView: View) : SelectionViewHolder(itemView) {
    @Suppress("UNCHECKED_CAST")
    private val view: RemoteAlbumItemView<Any> = itemView as RemoteAlbumItemView<Any>

    fun setDownloaded(downloaded: Boolean) {
        view.setDownloaded(downloaded)
    }
}
