/*
 * Runs task every interval milliseconds on a Handler and passes it a countdown. start(max) seeds
 * the countdown when max > 0, and the value then holds at 0. stop reports 0 and cancels pending
 * posts.
 */
package m.mifan.acase.core

import android.os.Handler

class DiminishingTimer(private val task: (time: Int) -> Unit, private val interval: Long) :
    Runnable {
    private var time = 0
    private var count = false
    private val handler = Handler()
    private var maxTime = -1
    override fun run() {
        // The decrement comes before task, so start(3) reports 2, 1, 0, and then 0 on each tick
        // until stop.
        if (count) {
            time--
        }
        if(maxTime > 0) {
            if(time <= 0) {
                time = 0
            }
        }
        task(time)
        // Clearing before reposting leaves only one pending tick, even if start ran twice.
        handler.removeCallbacksAndMessages(null)
        handler.postDelayed(this, interval)
    }

    fun start(max: Int = -1) {
        maxTime = max
        if(max > 0) {
            count = true
            time = max
        } else {
            count = false
        }
        handler.postDelayed(this, interval)
    }

    fun stop() {
        time = 0
        task(time)
        count = false
        handler.removeCallbacksAndMessages(null)
    }
}
