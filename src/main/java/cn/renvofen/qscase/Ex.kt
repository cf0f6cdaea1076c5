/*
 * Holds a lazy helper without locking, and a helper that turns every match of two regular
 * expressions in a text into blue, clickable spans with their own listeners.
 */
package cn.renvofen.qscase

import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import cn.renvofen.qscase.ui.widget.MyClickSpan
import java.util.regex.Pattern
import kotlin.LazyThreadSafetyMode

/**
 * LazyThreadSafetyMode.NONE skips synchronisation, so such a value must only be first read from
 * one thread.
 */
fun <T> lazyFast(block: () -> T): Lazy<T> = lazy(LazyThreadSafetyMode.NONE, block)

/**
 * Both keywords are compiled as regular expressions, so characters such as '.' or '(' act as regex
 * syntax. For example, with text "Read Terms and Privacy", keyWord "Terms" and keyWord1 "Privacy",
 * range 5..10 calls listener and range 15..22 calls listener1.
 */
fun getTextHighLightWithClick(
    text: String,
    keyWord: String,
    listener: View.OnClickListener,
    keyWord1: String,
    listener1: View.OnClickListener
): SpannableString {
    val string = SpannableString(text)
    val pattern = Pattern.compile(keyWord)
    val pattern1 = Pattern.compile(keyWord1)
    val matcher = pattern.matcher(string)
    val matcher1 = pattern1.matcher(string)
    while (matcher.find()) {
        val start: Int = matcher.start()
        val end: Int = matcher.end()
        val span = ForegroundColorSpan(Color.BLUE)
        // The click span and the color span share one exclusive range, so text inserted at either
        // edge gets neither span.
        string.setSpan(MyClickSpan(listener),start,end,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        string.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
    while (matcher1.find()) {
        val start: Int = matcher1.start()
        val end: Int = matcher1.end()
        val span = ForegroundColorSpan(Color.BLUE)
        string.setSpan(MyClickSpan(listener1),start,end,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        string.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
    return string
}
