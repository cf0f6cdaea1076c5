package m.mifan.ui.fragment

import android.os.Bundle
import androidx.activity.OnBackPressedCallback
import cn.renvofen.qscase.ui.BaseFragment

/**
 * A fragment that can take the activity's back press over: while hookBackPressed(true) holds,
 * back calls onBackPressed() instead of the activity's default.
 */
abstract class OnBackPressedFragment : BaseFragment() {
    /**
     * Starts disabled, so back keeps the activity's default until hookBackPressed(true).
     */
    private val backPressedCallback = object : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() = onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Tied to this fragment's lifecycle: inactive while it is not started and removed when it
        // is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(this, backPressedCallback)
    }

    fun hookBackPressed(enable: Boolean) {
        backPressedCallback.isEnabled = enable
    }

    open fun onBackPressed() {
    }
}
