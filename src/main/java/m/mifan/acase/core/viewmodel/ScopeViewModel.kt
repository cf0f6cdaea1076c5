/*
 * Gives each view model a main-thread coroutine scope whose jobs are all cancelled together on
 * release. A SupervisorJob keeps one failing child from cancelling its siblings, and uncaught
 * failures reach onError.
 */
package m.mifan.acase.core.viewmodel

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob

open class ScopeViewModel(lifecycleOwner: LifecycleOwner, context: Context) :
    LifecycleViewModel(lifecycleOwner, context) {

    private val job = SupervisorJob()
    private val errorHandler = CoroutineExceptionHandler { _, throwable -> onError(throwable) }
    protected val scope = CoroutineScope(Dispatchers.Main + job + errorHandler)

    protected open fun onError(throwable: Throwable) {
        throwable.printStackTrace()
    }

    override fun release() {
        super.release()
        job.cancel()
    }

    /**
     * invokeOnCompletion passes a non-null cause on failure and on cancellation, so the block also
     * runs for cancelled jobs.
     */
    fun Job.onError(block: (Throwable) -> Unit) {
        invokeOnCompletion {
            if (it != null) block(it)
        }
    }

    /**
     * Runs only on normal completion.
     */
    fun Job.onCompletion(block: () -> Unit) {
        invokeOnCompletion {
            if (it == null) block()
        }
    }
}
