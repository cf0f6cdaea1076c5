/*
 * Same pager as AlbumPageFragmentAdapter, but each page is a RemoteAlbumPageFragment. The remote
 * delegate is kept here because the base class stores it only as a private AlbumPageDelegate.
 */
package cn.renvofen.caeuicore.album.page

import androidx.fragment.app.Fragment

import cn.renvofen.caeuicore.album.page.fragment.RemoteAlbumPageFragment

open class RemoteAlbumPageFragmentAdapter(
    fragment: Fragment,
    title: IntArray,
    private val delegate: RemoteAlbumPageDelegate,
    private val event: PageFragmentEvent
) : AlbumPageFragmentAdapter(fragment, title, delegate,event) {
    override fun getItem(position: Int): Fragment {
        return RemoteAlbumPageFragment(delegate, title[position],event)
    }
}
