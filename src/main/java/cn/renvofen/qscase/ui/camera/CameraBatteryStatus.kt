/*
 * Polls the active case's battery level every five seconds. start launches a coroutine that reads
 * the level, passes it to callback, and posts a runnable that calls start again after 5 s. stop
 * removes that pending runnable and cancels the running job.
 */
package cn.renvofen.qscase.ui.camera

import android.os.Handler
import android.util.Log

import java.util.concurrent.TimeUnit

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import m.mifan.acase.core.CaseManager

class CameraBatteryStatus(
    private val scope: CoroutineScope,
    private val callback: (Int) -> Unit
) {

    /**
     * The no-argument Handler binds to the creating thread's Looper, so this object must be
     * constructed on a thread that has one.
     */
    private val handler = Handler()
    private var job: Job? = null

    private fun postRunnable() {
        handler.postDelayed(runnable, TimeUnit.SECONDS.toMillis(5))
    }

    private val runnable: Runnable = Runnable {
        start()
    }

    fun start() {
        Log.d("123->", "CameraBatteryStatus:running")
        job = scope.launch {
            working()
        }
    }

    fun stop() {
        Log.d("123->", "CameraBatteryStatus:stop")
        // Drops a pending repost and cancels a poll already launched, so it posts no next one.
        handler.removeCallbacks(runnable)
        job?.cancel()
    }

    private suspend fun working() {
        val caseInstance = CaseManager.activeCase
        val level = caseInstance.getBatteryStatus()
        Log.d("123->", "CameraBatteryStatus:level:$level")
        callback(level)
        // Removing before posting keeps at most one repost queued, even when start was called
        // twice.
        handler.removeCallbacks(runnable)
        postRunnable()
    }
}
