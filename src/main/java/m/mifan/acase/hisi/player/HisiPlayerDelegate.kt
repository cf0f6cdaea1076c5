/*
 * Adapts HisiLivePlayerView to LiveViewPlayer.Delegate for one fixed URL; play, stop and release
 * reach the view only after getPlayerView has created and stored it, and do nothing before that.
 */
package m.mifan.acase.hisi.player

import android.content.Context
import android.view.View
import m.mifan.acase.core.LiveViewPlayer

class HisiPlayerDelegate(private val url: String) : LiveViewPlayer.Delegate {
    private var playerView: HisiLivePlayerView? = null

    /**
     * modeValue and restore are ignored here.
     */
    override fun play(modeValue: String, restore: Boolean) {
        println("===========player start 4:$playerView")
        println("123->    $url")
        playerView?.play(url)
    }

    override fun stop(restore: Boolean) {
        playerView?.stop()
    }

    override fun getPlayerView(context: Context): View {
        return HisiLivePlayerView(context).apply {
            playerView = this
        }
    }

    override fun release() {
        playerView?.release()
    }
}
