/*
 * Pager adapter that creates one AlbumPageFragment per entry of title, giving each the same
 * delegate and event. Pages live in the host fragment's childFragmentManager, and only the visible
 * page is resumed.
 */
package cn.renvofen.caeuicore.album.page

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter

import cn.renvofen.caeuicore.album.page.fragment.AlbumPageFragment

open class AlbumPageFragmentAdapter(
    private val fragment: Fragment,
    protected val title: IntArray,
    private val delegate: AlbumPageDelegate,
    private val event: PageFragmentEvent
) :
    FragmentStatePagerAdapter(fragment.childFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    override fun getItem(position: Int): Fragment {
        return AlbumPageFragment(delegate, title[position], event)
    }

    override fun getCount(): Int {
        return title.size
    }

    /**
     * title holds string resource ids, which are resolved through the host fragment.
     */
    override fun getPageTitle(position: Int): CharSequence {
        return fragment.getString(title[position])
    }
}
