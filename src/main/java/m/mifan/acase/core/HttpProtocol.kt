/*
 * Issues HTTP GET requests through one OkHttp client and turns each successful response body into
 * a value with a Converter, either blocking with get() or asynchronously with getAsync(), which
 * returns a Deferred. Both paths add the optional query to the URL the same way, and both fail
 * with an exception carrying the status code and message on a non-2xx response. With singleTask
 * the client's dispatcher runs queued calls one at a time. release() cancels every call made by
 * this instance.
 */
package m.mifan.acase.core

import java.io.IOException

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Dispatcher
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/*
 * Http请求封装
 */
class HttpProtocol(private val singleTask: Boolean = false) {

    /**
     * Built once in init, so every call from this instance shares its dispatcher and release()
     * reaches them all.
     */
    private val okHttpClient: OkHttpClient

    init {
        val builder = OkHttpClient.Builder()
        if (singleTask) {
            val dispatcher = Dispatcher()
            // maxRequests only throttles calls queued via enqueue (getAsync); blocking get() calls
            // are not held back by it.
            dispatcher.maxRequests = 1
            builder.dispatcher(dispatcher)
        }
        okHttpClient = builder.build()
    }

    fun release() {
        // Cancels queued, running async and running blocking calls, but the client stays usable
        // for new requests afterwards.
        okHttpClient.dispatcher().cancelAll()
    }

    /**
     * 异步请求
     */
    fun <T> getAsync(url: String, query: String? = null, converter: Converter<T>): Deferred<T> {
        var uri = url
        if (!query.isNullOrEmpty()) {
            if (!uri.endsWith("?")) {
                uri += "?"
            }
            uri += query
        }
        // An unparsable URL makes Request.Builder throw here, before any Deferred is created.
        val call = okHttpClient.newCall(Request.Builder().url(uri).build())
        return sendAsync(call, converter)
    }

    /**
     * 同步请求
     */
    fun <T> get(url: String, query: String? = null, converter: Converter<T>): T {
        var uri = url
        if (!query.isNullOrEmpty()) {
            if (!uri.endsWith("?")) {
                uri += "?"
            }
            uri += query
        }
        // Blocks the calling thread and throws IOException on network failure or cancellation.
        val response = okHttpClient.newCall(Request.Builder().url(uri).build()).execute()
        if (!response.isSuccessful) {
            response.close()
            // The body is closed before throwing; the message reads like "HTTP 404 Not Found".
            throw Exception("HTTP ${response.code()} ${response.message()}")
        }
        // string() reads and closes the body; a missing body reaches the converter as null.
        return converter.onConvert(response.body()?.string())
    }

    /*
     * 异步发送
     */
    private fun <T> sendAsync(call: Call, converter: Converter<T>): Deferred<T> {
        val result = CompletableDeferred<T>()
        // Only cancellation of the returned Deferred cancels the OkHttp call; normal or
        // exceptional completion leaves it alone.
        result.invokeOnCompletion {
            if (result.isCancelled) {
                call.cancel()
            }
        }
        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                // Network errors and cancelled calls arrive here.
                result.completeExceptionally(e)
            }

            override fun onResponse(call: Call, response: Response) {
                if (response.isSuccessful) {
                    // The converter runs on the OkHttp callback thread; a failed body read or
                    // conversion fails the Deferred.
                    try {
                        result.complete(converter.onConvert(response.body()?.string()))
                    } catch (e: Exception) {
                        result.completeExceptionally(e)
                    }
                } else {
                    response.close()
                    result.completeExceptionally(
                        Exception("HTTP ${response.code()} ${response.message()}")
                    )
                }
            }
        })
        return result
    }

    /**
     * 数据转换器接口
     */
    interface Converter<out T> {
        /**
         * content is null when the response has no body.
         */
        fun onConvert(content: String?): T
    }

    /**
     * 字符串转换器
     */
    class StringConverter : Converter<String> {
        override fun onConvert(content: String?): String {
            // A null body becomes an empty string.
            return content ?: ""
        }

    }

}
