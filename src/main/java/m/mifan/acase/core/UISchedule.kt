/*
 * Posts blocks to the main thread through a lazily created Handler; release drops blocks still
 * pending but keeps the Handler for later posts.
 */
package m.mifan.acase.core

import android.os.Handler
import android.os.Looper

internal class UISchedule {
    private var handler: Handler? = null
    fun postToUIThread(block: () -> Unit) {
        var h = handler
        if (h == null) {
            h = Handler(Looper.getMainLooper())
            handler = h
        }
        h.post {
            block.invoke()
        }
    }

    fun release() {
        handler?.removeCallbacksAndMessages(null)
    }
}
