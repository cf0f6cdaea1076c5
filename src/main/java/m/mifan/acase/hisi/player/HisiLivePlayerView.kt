/*
 * Hosts a SurfaceView that fills this FrameLayout and passes play, stop and release to a
 * HisiLivePlayer built on that surface's holder; detaching the view from its window also releases
 * the player.
 */
package m.mifan.acase.hisi.player

import android.content.Context
import android.util.AttributeSet
import android.view.SurfaceView
import android.view.ViewGroup
import android.widget.FrameLayout

class HisiLivePlayerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    private lateinit var player: HisiLivePlayer
    init {
        SurfaceView(context).apply {
            holder.setKeepScreenOn(true)
            addView(this, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            // Because the player is built on this holder, a play request made before the surface
            // exists is kept and started once it is created.
            player = HisiLivePlayer(holder)
        }
    }
    fun play(url: String) {
        player.startPlay(url)
    }

    fun stop() {
        player.stopPlay()
    }

    fun release() {
        player.release()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        player.release()
    }
}
