/*
 * Fragment pager adapter that creates a new RemoteAlbumPageFragmentWrapper for the title at each
 * position, passing every page the same delegate and event.
 */
package cn.renvofen.qscase.ui.album

import androidx.fragment.app.Fragment
import cn.renvofen.caeuicore.album.page.PageFragmentEvent
import cn.renvofen.caeuicore.album.page.RemoteAlbumPageDelegate
import cn.renvofen.caeuicore.album.page.RemoteAlbumPageFragmentAdapter

class RemoteAlbumPageFragmentAdapterWrapper(
    fragment: Fragment,
    title: IntArray,
    private val delegate: RemoteAlbumPageDelegate,
    private val event: PageFragmentEvent
) : RemoteAlbumPageFragmentAdapter(fragment, title, delegate, event) {

    override fun getItem(position: Int): Fragment {
        return RemoteAlbumPageFragmentWrapper(delegate, title[position], event)
    }
}
