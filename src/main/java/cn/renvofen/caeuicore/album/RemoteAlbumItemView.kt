/*
 * Extends the selectable item view with a downloaded flag for remote items.
 */
package cn.renvofen.caeuicore.album

interface RemoteAlbumItemView<T>:SelectionItemView<T> {

    fun setDownloaded(downloaded: Boolean)
}
