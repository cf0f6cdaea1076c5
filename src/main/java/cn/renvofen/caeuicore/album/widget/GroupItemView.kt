/*
 * A padded, bold text row that shows a group item's title. It implements SelectionItemView, but
 * its selection callbacks do nothing, so header rows never show a selection state.
 */
package cn.renvofen.caeuicore.album.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import cn.renvofen.caeuicore.album.GroupItem
import cn.renvofen.caeuicore.album.SelectionItemView
import cn.renvofen.caeuicore.dp

class GroupItemView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr), SelectionItemView<GroupItem> {

    init {
        // Values are converted with dp so the padding stays the same physical size on different
        // screen densities.
        val tbPadding = dp(10)
        val lrPadding = dp(5)
        setPadding(lrPadding, tbPadding, lrPadding, tbPadding)
        setTextColor(0xff000000.toInt())
        // Fake bold thickens the glyphs in the current typeface rather than switching to a bold
        // font.
        paint.isFakeBoldText = true
    }

    override fun bindData(data: GroupItem) {
        text = data.title
    }

    override fun onSelect(isSelected: Boolean) {
    }

    override fun onSelectView(on: Boolean) {
    }
}
