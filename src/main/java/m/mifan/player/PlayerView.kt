package m.mifan.player

import android.content.Context
import android.media.MediaPlayer
import android.util.AttributeSet
import android.view.SurfaceHolder
import android.view.SurfaceView

/**
 * Plays one video (a local path or a URL) through the platform MediaPlayer, starting as soon as it
 * is prepared.
 */
class PlayerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    SurfaceView(context, attrs), SurfaceHolder.Callback {
    private val player = MediaPlayer()

    init {
        holder.addCallback(this)
        // The player starts as soon as it is prepared, without waiting for the surface.
        player.setOnPreparedListener { it.start() }
    }

    /**
     * Call once per instance: MediaPlayer takes a data source only while idle, so a second call
     * throws.
     */
    fun setDataSource(path: String) {
        player.setDataSource(path)
        player.prepareAsync()
    }

    fun release() = player.release()

    /**
     * The surface may come before or after prepare; either way the display is attached here.
     */
    override fun surfaceCreated(holder: SurfaceHolder) = player.setDisplay(holder)

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}

    override fun surfaceDestroyed(holder: SurfaceHolder) {}
}
