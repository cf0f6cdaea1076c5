/*
 * Fragment that shows the video player layout with no setup beyond its base class; newInstance
 * returns a new instance with an empty argument bundle.
 */
package cn.renvofen.caeuicore.album.page.preview

import android.os.Bundle

import cn.renvofen.caeuicore.R

import cn.renvofen.qscase.ui.BaseFragment

class VideoPlayerFragment : BaseFragment() {

    override fun layout(): Int {
        // Same layout the video player activity inflates, so its player, toolbar and close views
        // are present here too.
        return R.layout.activity_video_player
    }

    override fun onViewInit() {
        super.onViewInit()
    }

    fun newInstance(): VideoPlayerFragment {
        val args = Bundle()
        val fragment = VideoPlayerFragment()
        fragment.arguments = args
        return fragment
    }

}
