/*
 * Abstract album screen: subclasses supply the pager, tab bar, titles and delegate, and onViewInit
 * installs an AlbumPageFragmentAdapter in the pager and links the tabs to it. The adapter gets
 * this fragment as its PageFragmentEvent listener, and the controller set through
 * onSetPageFragmentController receives the selection, select-all, delete and share actions. Before
 * a controller is set, every action except delete is a no-op through the null-safe reference.
 */
package cn.renvofen.caeuicore.album.fragment

import androidx.appcompat.app.AlertDialog
import androidx.viewpager.widget.ViewPager

import cn.renvofen.caeuicore.R
import cn.renvofen.caeuicore.album.MediaItem
import cn.renvofen.caeuicore.album.page.AlbumPageDelegate
import cn.renvofen.caeuicore.album.page.AlbumPageFragmentAdapter
import cn.renvofen.caeuicore.album.page.PageFragmentController
import cn.renvofen.caeuicore.album.page.PageFragmentEvent
import cn.renvofen.caeuicore.album.page.fragment.ACTION_DELETE
import cn.renvofen.caeuicore.album.page.fragment.ACTION_SHARE

import com.google.android.material.tabs.TabLayout

import m.mifan.ui.fragment.OnBackPressedFragment

abstract class AlbumFragment : OnBackPressedFragment(), PageFragmentEvent {
    abstract fun getTitles(): IntArray
    abstract fun getViewPagerView(): ViewPager
    abstract fun getTabLayoutView(): TabLayout
    abstract fun getDelegate(): AlbumPageDelegate

    /**
     * Set by onSetPageFragmentController; null until then.
     */
    protected var pageFragmentController: PageFragmentController? = null
    /**
     * Open so subclasses can swap the adapter; setup calls it on every onViewInit, creating a new
     * adapter each time.
     */
    protected open fun getPageAdapter() = AlbumPageFragmentAdapter(
        this, getTitles(), getDelegate(), this
    )

    private fun setup() {
        val viewPager = getViewPagerView()
        viewPager.adapter = getPageAdapter()
        val tabLayout = getTabLayoutView()
        // The tabs take their labels from the adapter's page titles.
        tabLayout.setupWithViewPager(viewPager)
    }

    override fun onViewInit() {
        super.onViewInit()
        setup()
    }

    fun enableSelectionView(enable: Boolean) {
        println("========enableSelectionView:enable=$enable , $pageFragmentController")
        pageFragmentController?.onSelectViewChange(enable)
    }

    fun callAllSelectedAction(selected: Boolean) {
        pageFragmentController?.onSelectedAll(selected)
    }

    fun callDeleteAction() {
        // With no controller this compares null with 0, which is false, so the dialog still shows;
        // only a controller reporting zero selected items skips it.
        if (pageFragmentController?.getSelectedCount() == 0) {
            return
        }
        AlertDialog.Builder(requireContext())
            .setMessage(R.string.case_ui_core_delete_file_tips)
            .setNegativeButton(android.R.string.cancel, null)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                pageFragmentController?.onActionChange(ACTION_DELETE)
                // Runs only after confirmation: the delete action is sent first, then subclasses
                // are told selection mode is off; cancel changes nothing.
                onSelectViewChange(false)
            }
            .show()

    }

    fun callShareAction() {
        pageFragmentController?.onActionChange(ACTION_SHARE)
    }

    override fun onSetPageFragmentController(pageFragmentController: PageFragmentController) {
        this.pageFragmentController = pageFragmentController
    }

    /**
     * Empty hook for subclasses.
     */
    protected open fun onSelectViewChange(on: Boolean) {

    }

    override fun onItemSelectedChange(selectedCount: Int) {

    }

    override fun onItemClick(position: Int, item: MediaItem) {

    }
}
