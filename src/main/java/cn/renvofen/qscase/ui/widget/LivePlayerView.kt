package cn.renvofen.qscase.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import m.mifan.acase.core.Chip
import m.mifan.acase.icatch.ICatchPlayerListener
import m.mifan.acase.icatch.IcatchPreViewSurfaceView

/**
 * The control screen's live view: holds the preview view of the camera's chip and hands play and
 * stop to it. Only the iCatch chip has a preview view; for any other chip this stays empty.
 */
class LivePlayerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {
    private var preview: IcatchPreViewSurfaceView? = null
    private var listener: ICatchPlayerListener? = null

    fun setChip(chip: Chip) {
        // The previous chip's preview is dropped before a new one is added.
        removeAllViews()
        preview = if (chip == Chip.Icatch) {
            IcatchPreViewSurfaceView(context).also { view ->
                listener?.let { view.setOnPlayerListener(it) }
                addView(view, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
            }
        } else null
    }

    fun setOnPlayerListener(listener: ICatchPlayerListener) {
        this.listener = listener
        // Without a preview the listener is only stored.
        preview?.setOnPlayerListener(listener)
    }

    /**
     * The iCatch preview takes its stream from the camera session, so the URL is not needed by it.
     */
    fun setVideoSource(url: String) {
    }

    fun play() {
        // Without a preview, play and stop do nothing.
        preview?.start()
    }

    fun stop() {
        preview?.stop()
    }
}
