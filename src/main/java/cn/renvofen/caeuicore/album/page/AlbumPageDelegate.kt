/*
 * Contract for loading an album page by id and page number and deleting items by path or by
 * MediaItem, with results reported back through Callback.
 */
package cn.renvofen.caeuicore.album.page

import cn.renvofen.caeuicore.album.MediaItem

interface AlbumPageDelegate {
    fun loadAlbum(id: Int, page: Int, callback: Callback)
    fun delete(path: List<String>, callback: Callback)
    fun delete2(path: List<MediaItem>, callback: Callback)
    fun getFileCount(): Int

    interface Callback {
        fun onLoadAlbumCallback(list: List<MediaItem>, page: Int)
        fun onDeleteCallback(path: List<String>, success: List<String>)
    }
}
