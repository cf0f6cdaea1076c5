/*
 * Extends the album delegate with downloads, a by-name check for whether a file is downloaded, and
 * its local path. Download results arrive through onDownloadCallback.
 */
package cn.renvofen.caeuicore.album.page

interface RemoteAlbumPageDelegate : AlbumPageDelegate {
    interface Callback : AlbumPageDelegate.Callback {
        fun onDownloadCallback(path:List<String>, success:List<String>)
    }
    fun download(path: List<DownloadInfo>, callback: Callback)
    fun isDownloaded(fileName: String): Boolean
    fun getLocalPath(fileName: String): String
}
