/*
 * View and Context extensions: dp-to-pixel conversion through the display metrics, short toasts,
 * an enabled flag that also dims the view, in-place layout-param edits, and two Glide loaders for
 * media paths that differ in caching.
 */
package cn.renvofen.caeuicore

import android.content.Context
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast
import androidx.annotation.StringRes
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.signature.MediaStoreSignature

fun Context.dp(value: Int) =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value.toFloat(), resources.displayMetrics)
        .toInt()

/**
 * Converts through the Float overload and truncates, so 1 dp at density 1.5 becomes 1 px.
 */
fun View.dp(value: Int) = dp(value.toFloat()).toInt()

fun View.dp(value: Float): Float =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, resources.displayMetrics)

fun Context.toast(msg: String) = Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
fun Context.toast(@StringRes msg: Int) = Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()

fun View.toast(@StringRes msg: Int) {
    context.toast(msg)
}

inline var View.enable
    get() = this.isEnabled
    set (value) {
        this.isEnabled = value
        // Disabled views are drawn at half opacity.
        this.alpha = if (value) 1f else 0.5f
    }

inline fun View.updateLayoutParams(crossinline block: ViewGroup.LayoutParams.() -> Unit) {
    val params = layoutParams
    params.block()
    // Assigning the params back makes the View request a new layout, which editing the object
    // alone would not.
    layoutParams = params
}

/**
 * 加载多媒体图片
 */
fun ImageView.loadImage(path: String) {
    // The current-time signature gives each call a new cache key, and with disk caching off the
    // image is decoded from the path every time.
    GlideApp.with(context)
        .load(path)
        .centerCrop()// 内切到控件中心
        .signature(
            MediaStoreSignature(
                "*/*",
                System.currentTimeMillis(),
                0
            )
        )// 避免glide重用图片缓存的问题。不适用图片缓存不需要加此行
        .diskCacheStrategy(DiskCacheStrategy.NONE) // 磁盘缓存策略， 选项： ALL:缓存原始和转换后的数据； NONE:都不缓存； DATA：只缓存原始数据； RESOURCE：缓存转换后的数据
        .dontAnimate() // 这里加了dontAnimate()之后bitmap不会在显示的时候出现透明度的渐变了
        .into(this)
}

/**
 * 加载多媒体图片预览
 */
fun ImageView.loadImagePreview(path: String) {
    // Only the transformed result is cached on disk, so repeated previews of the same path can
    // skip decoding.
    GlideApp.with(this)
        .load(path)
        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
        .into(this)
}
