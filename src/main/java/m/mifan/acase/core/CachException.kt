/*
 * Installs itself as the process-wide uncaught-exception handler and keeps the handler that was
 * installed before it.
 */
package m.mifan.acase.core

import android.app.Application
import android.content.Context
import android.os.Process

class CachException : Thread.UncaughtExceptionHandler {
    var exceptionHandler: Thread.UncaughtExceptionHandler? = null
    private lateinit var context: Context
    fun attach(application: Application) {
        context = application
        exceptionHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler(this)
    }

    /**
     * Passes the crash to the handler saved by attach, if there is one, and then kills the current
     * process.
     */
    override fun uncaughtException(t: Thread, e: Throwable) {
        exceptionHandler?.uncaughtException(t, e)
        Process.killProcess(Process.myPid())
    }
}
