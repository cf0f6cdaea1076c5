/*
 * A RecyclerView adapter base backed by a mutable items list, where each change to the list is
 * followed by the matching range notification.
 */
package cn.renvofen.caeuicore.album

import androidx.recyclerview.widget.RecyclerView

abstract class Adapter2<D, VH : RecyclerView.ViewHolder> : RecyclerView.Adapter<VH>() {

    protected val items = mutableListOf<D>()

    open fun setItems(items: List<D>) {
        val removed = this.items.size
        this.items.clear()
        // The old items are announced as removed, then the new ones as inserted at 0.
        notifyItemRangeRemoved(0, removed)
        this.items.addAll(items)
        notifyItemRangeInserted(0, items.size)
    }

    open fun addItems(items: List<D>) {
        val size = this.items.size
        this.items.addAll(items)
        notifyItemRangeInserted(size, items.size)
    }

    /**
     * removeAt throws for a position outside items, and then nothing is notified.
     */
    open fun removeItem(position: Int) {
        this.items.removeAt(position)
        notifyItemRemoved(position)
    }

}
