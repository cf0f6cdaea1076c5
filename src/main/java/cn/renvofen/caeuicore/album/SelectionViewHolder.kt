/*
 * RecyclerView holder that casts its item view to SelectionItemView when created and forwards
 * binding and both selection flags to it.
 */
package cn.renvofen.caeuicore.album

import android.view.View

import androidx.recyclerview.widget.RecyclerView

open class SelectionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * A view not implementing the interface throws ClassCastException here; the erased type
     * argument lets any data reach bindData.
     */
    @Suppress("UNCHECKED_CAST")
    private val view: SelectionItemView<Any> = itemView as SelectionItemView<Any>


    fun onSelectView(on: Boolean) {
        view.onSelectView(on)
    }

    fun onSelect(isSelected: Boolean) {
        view.onSelect(isSelected)
    }

    fun bindData(data: Any) {
        view.bindData(data)
    }
}
