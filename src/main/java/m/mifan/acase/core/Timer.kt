/*
 * Repeatedly calls task with a tick count and the isRec flag, every interval milliseconds, on the
 * Handler of the thread that created it. start optionally sets a starting count and a cap, run
 * advances and reports the count, and stop resets it to zero, reports once more and cancels.
 */
package m.mifan.acase.core

import android.os.Handler

class Timer(private val task: (Int, Boolean) -> Unit, private val interval: Long) : Runnable {
    private val handler: Handler = Handler()
    private var maxTime = -1
    private var time = 0
    private var count = false
    private var isRec = true


    override fun run() {
        if (count) {
            time++
        }
        val max = maxTime
        // Caps the count: start(time = 5, max = 7) reports 6, 7, 7, 7 on successive ticks.
        if (max != -1 && time >= max) {
            time = max
        }
        task.invoke(time, isRec)
        handler.removeCallbacksAndMessages(null)
        handler.postDelayed(this, interval)
    }

    fun start(time: Int = -1, max: Int = -1, isRec: Boolean = true) {
        maxTime = max
        this.isRec = isRec
        count = time >= 0
        if (time >= 0) {
            this.time = time
        }
        handler.postDelayed(this, interval)
    }

    fun isStarting(): Boolean {
        return count
    }

    fun stop() {
        time = 0
        task.invoke(time, isRec)
        count = false
        handler.removeCallbacksAndMessages(null)
    }
}
