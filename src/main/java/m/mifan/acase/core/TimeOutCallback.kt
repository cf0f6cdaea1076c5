/*
 * Keyed callback plus its timeout task and expiry flag, managed by TimeOutCallbackList.
 */
package m.mifan.acase.core

internal class TimeOutCallback<T>(val key: String, val block: (T) -> Unit) {

    lateinit var timeOutRunnable: Runnable

    var isTimeOut: Boolean = false
}
