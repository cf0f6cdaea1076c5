/*
 * Forwards each HTTP log message to Android's info-level log under the tag HttpProtocol.
 */
package m.mifan.acase.core

import android.util.Log

import okhttp3.logging.HttpLoggingInterceptor

/*
 * Logger实现
 */
private object HttpProtocolLogger : HttpLoggingInterceptor.Logger {
    override fun log(message: String) {
        Log.i("HttpProtocol", message)
    }
}
