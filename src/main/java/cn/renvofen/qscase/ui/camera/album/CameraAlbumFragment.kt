/*
 * Shows the connected case's remote album as photo and movie tabs, with a selection mode for bulk
 * delete and download. The view model, built in onViewInit, is both the album delegate handed to
 * the base class and the source of the Event callbacks that drive this UI: delete done, loading,
 * download start and release. selectView switches selection mode on or off by showing the action
 * toolbar, locking swipes and resetting the count title. Closing goes through destroy, which halts
 * thumbnail loading and finishes the activity only once no thumbnail requests remain.
 */
package cn.renvofen.qscase.ui.camera.album

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.viewpager.widget.ViewPager
import cn.renvofen.caeuicore.GlideApp
import cn.renvofen.caeuicore.album.MediaStorage
import cn.renvofen.caeuicore.album.fragment.RemoteAlbumFragment
import cn.renvofen.caeuicore.album.page.AlbumPageDelegate
import cn.renvofen.caeuicore.album.page.AlbumPageFragmentAdapter
import cn.renvofen.caeuicore.album.page.DownloadInfo
import cn.renvofen.caeuicore.album.page.RemoteAlbumPageDelegate
import cn.renvofen.caeuicore.album.widget.dismissProgressDialog
import cn.renvofen.caeuicore.album.widget.showProgressDialog
import cn.renvofen.caeuicore.widget.LoadingDialog
import cn.renvofen.qscase.R
import cn.renvofen.qscase.ui.album.RemoteAlbumPageFragmentAdapterWrapper
import com.google.android.material.tabs.TabLayout
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import m.mifan.acase.core.CaseManager
import m.mifan.acase.core.downloader.DownloaderDialog
import m.mifan.acase.icatch.IcatchCase
import m.mifan.ui.widget.ViewPagerX

class CameraAlbumFragment : RemoteAlbumFragment(), CameraAlbumViewModel.Event {
    /**
     * Returned by getTitles and passed to the page adapter; index 0 is the photo title, index 1
     * the movie title.
     */
    private val albumTitleList = intArrayOf(R.string.cam_setting_photo, R.string.cam_setting_movie)
    /**
     * Both start so that the first selection of tab 0 gives prePosition 0 and currentPosition 0,
     * which does not reset selection mode.
     */
    private var prePosition = -1
    private var currentPosition = 0
    private var currentShowSelectView = false
    private lateinit var viewModel: CameraAlbumViewModel
    /**
     * Built on first show or dismiss and reused; NONE is enough because it is only touched from UI
     * callbacks, and requireContext means the first use must happen while attached.
     */
    private val loadingDialog: LoadingDialog by lazy(LazyThreadSafetyMode.NONE) {
        LoadingDialog(requireContext())
    }
    /**
     * Created on the first download and kept for later ones; released in onDestroy.
     */
    private var downloaderDialog: DownloaderDialog? = null
    private lateinit var pageAdapter: RemoteAlbumPageFragmentAdapterWrapper

    override fun getDelegate(): AlbumPageDelegate {
        return getRemoteDelegate()
    }

    /**
     * Reads the lateinit viewModel, so a call before onViewInit assigns it throws
     * UninitializedPropertyAccessException.
     */
    override fun getRemoteDelegate(): RemoteAlbumPageDelegate {
        return viewModel
    }

    override fun getTabLayoutView(): TabLayout {
        return requireView().findViewById(R.id.viewTabLayout)
    }

    override fun getViewPagerView(): ViewPager {
        return requireView().findViewById(R.id.viewPager)
    }

    override fun getTitles(): IntArray {
        return albumTitleList
    }

    /**
     * Builds a new wrapper on each call and keeps only the latest in pageAdapter.
     */
    override fun getPageAdapter(): AlbumPageFragmentAdapter {
        pageAdapter = RemoteAlbumPageFragmentAdapterWrapper(
            this, getTitles(), getRemoteDelegate(), this
        )
        return pageAdapter
    }

    override fun layout(): Int {
        return R.layout.frg_camera_album
    }

    override fun onViewInit() {
        // The view model is built reflectively with this fragment as its lifecycle owner
        viewModel = CameraAlbumViewModel::class.java.getConstructor(
            LifecycleOwner::class.java,
            Context::class.java
        )
            .newInstance(this, requireContext())
        // viewModel is assigned before super.onViewInit so the delegate getters, which read it,
        // are ready.
        viewModel.init(this)
        // A close stops the thumbnail loads (destroy); an album opened again loads them anew.
        (CaseManager.activeCase as? IcatchCase)?.stopLoadImage = false
        super.onViewInit()
        hookBackPressed(true)
        val toolbar = requireView().findViewById<Toolbar>(R.id.viewToolbar)
        toolbar.inflateMenu(R.menu.menu_camera_album)
        val actionToolbar = requireView().findViewById<Toolbar>(R.id.viewActionToolbar)
        actionToolbar.inflateMenu(R.menu.menu_camera_album_action_bar)
        // The action toolbar's navigation only leaves selection mode, while the main toolbar's
        // navigation closes the album.
        actionToolbar.setNavigationOnClickListener { selectView(false) }
        toolbar.setNavigationOnClickListener { destroy() }
        actionToolbar.setOnMenuItemClickListener {
            when (it.itemId) {
                R.id.menuDelete -> {
                    callDeleteAction()
                }
                R.id.menuDownload -> {
                    callDownloadAction()
                }
            }
            // Every item click is reported as handled, even ids not matched above.
            true
        }

        toolbar.setOnMenuItemClickListener {
            when (it.itemId) {
                R.id.menuSelectViewOn -> {
                    currentShowSelectView = true
                    selectView(true)
                }
            }
            true
        }
        initListener()
    }

    private fun initListener() {
        val viewTabLayout = requireView().findViewById<TabLayout>(R.id.viewTabLayout)
        viewTabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                prePosition = currentPosition
                // A null tab counts as position 0.
                currentPosition = tab?.position ?: 0
                // Only a real tab change leaves selection mode; for example, going from photos to
                // movies gives prePosition 0 and currentPosition 1, so selectView(false) runs.
                if (prePosition != currentPosition) {
                    currentShowSelectView = false
                    selectView(false)
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }
        })
    }

    override fun onDeleteComplete() {
        //操作完毕后删除，页面恢复以前
        selectView(false)
    }

    override fun onShowLoading(work: Boolean) {
        showLoading(work)
    }

    override fun onStartDownload(path: List<DownloadInfo>, callback: RemoteAlbumPageDelegate.Callback) {
        if (downloaderDialog == null) {
            downloaderDialog = DownloaderDialog(requireContext(), MediaStorage.getMediaDirectory())
        }
        // The lambda given to getDownloadEvent leaves selection mode and asks the media scanner to
        // index the downloaded files.
        downloaderDialog?.show(path, viewModel.getDownloadEvent(callback) {
            selectView(false)
            // Taken now: the scan below may outlast this fragment.
            val context = requireContext().applicationContext
            GlobalScope.launch {
                withContext(Dispatchers.IO) {
                    //扫描文件到本地相册
                    for (info in path) {
                        // Names with no file in MediaStorage, such as failed downloads, are
                        // skipped.
                        if (MediaStorage.exists(info.fileName)) {
                            context.sendBroadcast(
                                Intent(
                                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                    Uri.fromFile(File(MediaStorage.getPath(info.fileName)))
                                )
                            )
                        }
                    }
                }
            }
        })
    }

    override fun onRelease() {
        // Release ends the whole hosting activity, not just this fragment.
        requireActivity().finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        downloaderDialog?.release()
    }

    private fun showLoading(work: Boolean) {
        if (work) {
            loadingDialog.show()
        } else {
            loadingDialog.dismiss()
        }
    }

    private fun itemSelectedChange(count: Int) {
        // The action toolbar's title is just the selected count as a number.
        requireView().findViewById<Toolbar>(R.id.viewActionToolbar)
            .setTitle(count.toString())
    }

    /**
     * On: the action toolbar shows, swiping between tabs is locked and the title resets to 0. Off:
     * the toolbar hides and swiping works again.
     */
    private fun selectView(on: Boolean) {
        enableSelectionView(on)
        val actionToolbar = requireView().findViewById<Toolbar>(R.id.viewActionToolbar)
        actionToolbar.visibility = if (on) View.VISIBLE else View.GONE
        requireView().findViewById<ViewPagerX>(R.id.viewPager).apply {
            setUserInputEnabled(!on)
        }
        if (on) {
            itemSelectedChange(0)
        }
    }

    override fun onItemSelectedChange(selectedCount: Int) {
        super.onItemSelectedChange(selectedCount)
        itemSelectedChange(selectedCount)
    }

    /**
     * The first back press leaves selection mode; a press outside selection mode closes the album.
     */
    override fun onBackPressed() {
        val actionToolbar = requireView().findViewById<Toolbar>(R.id.viewActionToolbar)
        if (actionToolbar.visibility == View.VISIBLE) {
            selectView(false)
            return
        }
        destroy()
    }

    /**
     * Shows a progress dialog, stops new thumbnail loads and Glide requests, then waits for
     * pending thumbnail requests to drain before calling onRelease. The dialog's callback repeats
     * the zero-count check, with a missing IcatchCase counting as 0; when the active case is not
     * an IcatchCase, the polling loop below never starts and only that callback can close the
     * screen.
     */
    private fun destroy() {
        val activity = requireActivity()
        activity.showProgressDialog({
            if (((CaseManager.activeCase as? IcatchCase)?.getThumbnailRequestCount() ?: 0) <= 0) {
                dismissProgressDialog()
                onRelease()
            }
        }, -1, 6000L, false)
        (CaseManager.activeCase as? IcatchCase)?.apply {
            stopLoadImage = true
        }
        GlideApp.with(activity).onStop()
        (CaseManager.activeCase as? IcatchCase)?.let {
            // The loop runs in lifecycleScope, so it is cancelled if the fragment is destroyed
            // before the count reaches zero.
            lifecycleScope.launch {
                while (true) {
                    val count = it.getThumbnailRequestCount()
                    Log.d("123->", "count=${count}")
                    if (count <= 0) {
                        dismissProgressDialog()
                        onRelease()
                        break
                    }
                    // Polls every 500 ms; for example, a count of 3 that drains in 1.2 s is seen
                    // as zero on the third or fourth check.
                    delay(500)
                }
            }
        }
    }
}
