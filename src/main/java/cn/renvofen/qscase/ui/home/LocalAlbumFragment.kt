/*
 * Local phone album with Photo and Movie tabs, backed by a view model created in onViewInit. A
 * select button switches to selection mode. In that mode the action toolbar appears, the tabs
 * hide, paging is locked and back presses are hooked. Leaving selection mode reverses all of
 * these. Mode changes can come from the base fragment through onSelectViewChange, or from the back
 * press while the toolbar is visible.
 */
package cn.renvofen.qscase.ui.home

import android.content.Context
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.LifecycleOwner
import androidx.viewpager.widget.ViewPager
import cn.renvofen.caeuicore.album.fragment.AlbumFragment
import cn.renvofen.caeuicore.album.page.AlbumPageDelegate
import cn.renvofen.qscase.R
import cn.renvofen.qscase.ui.home.viewmodel.LocalAlbumViewModel
import com.google.android.material.tabs.TabLayout
import m.mifan.ui.widget.PressImageView
import m.mifan.ui.widget.ViewPagerX

class LocalAlbumFragment : AlbumFragment() {

    /**
     * Assigned in onViewInit before the base setup. getDelegate returns this property, and reading
     * a lateinit property before it is assigned throws.
     */
    private lateinit var viewModel: LocalAlbumViewModel

    override fun layout(): Int {
        return R.layout.frg_local_album
    }

    override fun getTabLayoutView(): TabLayout {
        return requireView().findViewById(R.id.viewTabLayout)
    }

    override fun getViewPagerView(): ViewPager {
        return requireView().findViewById(R.id.viewPager)
    }

    /**
     * The order sets the tab order: photos first, then movies.
     */
    override fun getTitles(): IntArray {
        return intArrayOf(R.string.cam_setting_photo, R.string.cam_setting_movie)
    }

    override fun getDelegate(): AlbumPageDelegate {
        return viewModel
    }

    override fun onViewInit() {
        // The view model is built through its (LifecycleOwner, Context) constructor
        viewModel = LocalAlbumViewModel::class.java
            .getConstructor(LifecycleOwner::class.java, Context::class.java)
            .newInstance(this, requireContext())
        // The base setup runs only after the view model exists, so a getDelegate call made during
        // it gets a ready delegate.
        super.onViewInit()

        requireView().findViewById<Toolbar>(R.id.viewActionToolbar).run {
            title = resources.getString(R.string.text_phone_photo_album)
            // The selection's actions: share and delete, as in the preview.
            inflateMenu(R.menu.menu_album_page_item_local)
            setOnMenuItemClickListener {
                when (it.itemId) {
                    R.id.menuShare -> callShareAction()
                    R.id.menuDelete -> callDeleteAction()
                }
                true
            }
        }
        // This button only turns selection mode on. Turning it off happens through back or a base
        // callback.
        requireView().findViewById<PressImageView>(R.id.viewActionSelectViewOn).run {
            setOnClickListener {
                selectView(true)
            }
        }
    }

    override fun onSelectViewChange(on: Boolean) {
        super.onSelectViewChange(on)
        selectView(on)
    }

    /**
     * Every visible part of selection mode is set from the single on flag, so entering and leaving
     * stay symmetric. For on=true the toolbar shows, the tabs hide and paging is locked; for
     * on=false the reverse.
     */
    private fun selectView(on: Boolean) {
        enableSelectionView(on)
        requireView().findViewById<Toolbar>(R.id.viewActionToolbar).run {
            visibility = if (on) View.VISIBLE else View.GONE
        }
        hookBackPressed(on)
        requireView().findViewById<TabLayout>(R.id.viewTabLayout).run {
            visibility = if (on) View.GONE else View.VISIBLE
        }
        requireView().findViewById<ViewPagerX>(R.id.viewPager).run {
            isUserInputEnabled = !on
        }

        // Entering selection mode starts the selected count at zero.
        if (on) itemSelectedChange(0)
    }

    /**
     * The toolbar's visibility is the signal for selection mode: if it is shown, back leaves
     * selection mode.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        requireView().findViewById<Toolbar>(R.id.viewActionToolbar).run {
            if (visibility == View.VISIBLE) {
                selectView(false)
            }
        }
    }

    override fun onItemSelectedChange(selectedCount: Int) {
        super.onItemSelectedChange(selectedCount)
        itemSelectedChange(selectedCount)
    }

    private fun itemSelectedChange(count: Int) {
    }
}
