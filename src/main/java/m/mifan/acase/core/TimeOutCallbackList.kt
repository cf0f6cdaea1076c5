/*
 * Keeps keyed one-shot callbacks that expire after a number of seconds. add schedules each one's
 * removal on a Handler, and get hands out the oldest live callback for a key once, cancelling its
 * timer.
 */
package m.mifan.acase.core

import android.os.Handler

internal class TimeOutCallbackList<T>(timeOut: Int) {
    /**
     * Converts seconds to milliseconds, e.g. 5 becomes 5000.
     */
    private val _timeOut = timeOut * 1000L

    private val handler = Handler()

    private val list = mutableListOf<TimeOutCallback<T>>()

    fun add(key: String, block: (T) -> Unit) {
        val r = TimeOutCallback(key, block)

        val runnable = Runnable {
            r.isTimeOut = true
            list.remove(r)
        }
        r.timeOutRunnable = runnable

        handler.postDelayed(runnable, _timeOut)

        list.add(r)
    }

    fun get(key: String): ((T) -> Unit)? {
        val t = list.find { it.key == key && !it.isTimeOut }

        t ?: return null

        list.remove(t)

        handler.removeCallbacks(t.timeOutRunnable)

        return t.block
    }

    fun relsease() {
        list.clear()
        handler.removeCallbacksAndMessages(null)
    }
}
