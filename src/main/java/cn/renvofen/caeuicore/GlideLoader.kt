/*
 * Replaces Glide's default loader for GlideUrl-to-InputStream requests with an OkHttp-backed one.
 * Image downloads then go through the client built in getOkHttpClient. The loader is swapped
 * before the superclass hook runs.
 */
package cn.renvofen.caeuicore

import android.content.Context
import com.bumptech.glide.Glide
import com.bumptech.glide.Registry
import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.module.AppGlideModule
import okhttp3.OkHttpClient
import java.io.InputStream

@GlideModule
class GlideLoader : AppGlideModule() {

    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        registry.replace(
            GlideUrl::class.java,
            InputStream::class.java,
            OkHttpUrlLoader.Factory(getOkHttpClient())
        )

        super.registerComponents(context, glide, registry)
    }

    private fun getOkHttpClient(): OkHttpClient {
        val client = OkHttpClient()
        // One concurrent request at most, so image downloads are queued and run one at a time.
        client.dispatcher().maxRequests = 1
        return client
    }
}
