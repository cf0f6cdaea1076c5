/*
 * Album screen for remote media that installs RemoteAlbumPageFragmentAdapter built from a remote
 * delegate and adds a download action forwarded to the page controller.
 */
package cn.renvofen.caeuicore.album.fragment

import cn.renvofen.caeuicore.album.page.AlbumPageFragmentAdapter
import cn.renvofen.caeuicore.album.page.RemoteAlbumPageDelegate
import cn.renvofen.caeuicore.album.page.RemoteAlbumPageFragmentAdapter
import cn.renvofen.caeuicore.album.page.fragment.ACTION_DOWNLOAD

abstract class RemoteAlbumFragment : AlbumFragment() {
    override fun getPageAdapter(): AlbumPageFragmentAdapter {
        return RemoteAlbumPageFragmentAdapter(
            this, getTitles(), getRemoteDelegate(), this
        )
    }

    abstract fun getRemoteDelegate(): RemoteAlbumPageDelegate
    /**
     * Does nothing until a controller has been set.
     */
    fun callDownloadAction() {
        pageFragmentController?.onActionChange(ACTION_DOWNLOAD)
    }
}
