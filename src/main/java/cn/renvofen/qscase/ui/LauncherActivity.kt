/*
 * Launch screen that waits 500 ms, then opens MainActivity and finishes itself.
 */
package cn.renvofen.qscase.ui

import android.os.Bundle
import android.os.Handler
import androidx.appcompat.app.AppCompatActivity
import cn.renvofen.caeuicore.pushActivity
import cn.renvofen.qscase.MainActivity

class LauncherActivity : AppCompatActivity() {

    private val handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handler.postDelayed({
            pushActivity<MainActivity>()
            finish()
        }, 500)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing every pending post stops the delayed launch if the screen is destroyed within
        // those 500 ms.
        handler.removeCallbacksAndMessages(null)
    }
}
