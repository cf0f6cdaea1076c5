/*
 * Pairs a remote url with the file name it is stored under.
 */
package cn.renvofen.caeuicore.album.page

class DownloadInfo(val url:String,val fileName:String) {
}
