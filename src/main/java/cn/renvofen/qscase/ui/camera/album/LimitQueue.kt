package cn.renvofen.qscase.ui.camera.album

import java.util.LinkedList

/**
 * A queue that holds at most limit entries: offering to a full queue drops the oldest one.
 */
class LimitQueue<E>(private val limit: Int) : LinkedList<E>() {
    override fun offer(e: E): Boolean {
        // Only offer() trims; add() and push() do not check the limit.
        if (size >= limit) poll()
        return super.offer(e)
    }
}
