package cn.renvofen.qscase

import android.os.Looper
import com.icatchtek.reliant.customer.StandInCamera
import kotlinx.coroutines.runBlocking
import m.mifan.acase.core.Case
import m.mifan.acase.core.CaseManager
import m.mifan.acase.core.Chip
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Resets the stand-in camera and connects a new case to it, as the Connection tab does. */
fun connectToStandInCamera(): Case {
    StandInCamera.reset()
    // Going through None first, so a new case is made even when that chip was already active.
    CaseManager.setCaseInstance(Chip.None)
    CaseManager.setCaseInstance(CaseManager.getChip("192.168.1.1"))
    runBlocking { CaseManager.activeCase.connectTo() }
    return CaseManager.activeCase
}

/** Runs the main looper (and so the coroutines on it) until check holds, while the IO threads work. */
fun waitUntil(check: () -> Boolean) {
    // At most 400 rounds, each 50 ms of looper time plus 5 ms of sleep: about 2 s of real waiting.
    repeat(400) {
        if (check()) return
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        Thread.sleep(5)
    }
    fail("timed out")
}
