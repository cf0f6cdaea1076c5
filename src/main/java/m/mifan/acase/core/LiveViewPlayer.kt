/*
 * Hosts a player view supplied by a Delegate inside a ViewGroup and forwards play, stop and
 * release to that delegate. attach adds the view, falling back to a white text placeholder when
 * the delegate returns none. detach releases the delegate but does not remove the view from the
 * group.
 */
package m.mifan.acase.core

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import kotlinx.coroutines.CoroutineScope

class LiveViewPlayer(
    private val scope: CoroutineScope,
    private val delegate: Delegate
) {

    /**
     * 播放器接口
     */
    interface Delegate {

        /**
         * 获取视频组件
         */
        fun getPlayerView(context: Context): View?

        /**
         * 播放视频流
         * @param modeValue 值
         * @param restore 是否恢复之前的参数
         */
        fun play(modeValue: String, restore: Boolean)

        /**
         * 停止播放
         * @param restore 恢复之前的状态
         */
        fun stop(restore: Boolean)

        /**
         * 释放
         */
        fun release()

    }

    fun attach(viewGroup: ViewGroup) {
        val context = viewGroup.context
        // The placeholder makes a missing player view visible on screen instead of leaving the
        // group empty.
        val view = delegate.getPlayerView(context) ?: TextView(viewGroup.context).apply {
            text = "player view = null"
            setTextColor(0xFFFFFFFF.toInt())
        }
        viewGroup.addView(view)
    }

    fun detach() {
        // The view added by attach stays in its parent; callers remove it themselves if needed.
        delegate.release()
    }

    /**
     * 播放
     */
    fun play(modeValue: String, restore: Boolean) {
        delegate.play(modeValue, restore)
    }

    /**
     * 停止播放
     */
    fun stop(restore: Boolean) {
        delegate.stop(restore)
    }

}
