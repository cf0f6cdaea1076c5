/*
 * An adapter base that keeps one flat list mixing header rows and content rows, inserting a header
 * wherever the subclass hooks say a new group starts. Headers are built by toGroupItem and
 * recognised by isGroupItem. getItemViewType maps them to GROUP, which drives both holder creation
 * and the full-width spans in AlbumGridlayoutManager. setItems and addItems pass new data through
 * addItemsByGroup and then notify the rows it produced.
 */
package cn.renvofen.caeuicore.album

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

abstract class GroupAdapter<D, VH : RecyclerView.ViewHolder> : RecyclerView.Adapter<VH>() {
    /**
     * View type for header rows; every other row reports 0.
     */
    protected val GROUP = 1
    protected val items = mutableListOf<D>()

    fun isGroup(position: Int): Boolean {
        return getItemViewType(position) == GROUP
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        return if (viewType == GROUP)
            onCreateGroupViewHolder(parent, viewType)
        else
            onCreateSelectionViewHolder(parent, viewType)
    }

    override fun getItemViewType(position: Int): Int {
        return if (isGroup(items[position])) GROUP else 0
    }

    override fun getItemCount() = items.size

    /**
     * Header rows give null, so callers get only content items.
     */
    fun getItem(position: Int): D? {
        val item = items[position]
        return if (isGroup(item)) null else item
    }

    /**
     * An empty list returns early and leaves the current rows on screen.
     */
    fun setItems(items: List<D>) {
        if (items.isEmpty()) {
            return
        }
        // The old rows are reported removed before the new ones are reported inserted.
        val removed = this.items.size
        this.items.clear()
        notifyItemRangeRemoved(0, removed)
        addItemsByGroup(items)
        notifyItemRangeInserted(0, this.items.size)
    }

    fun addItems(items: List<D>) {
        val size = this.items.size
        val addedGroups = addItemsByGroup(items)
        // The inserted count includes headers; e.g. 3 items that start 2 new groups notify 5 rows
        // from the old end.
        notifyItemRangeInserted(size, items.size + addedGroups)
    }

    /**
     * Ignores positions at or past the end and header positions. After removing an item it drops a
     * header left with no items after it. Unlike setItems and addItems, it sends no change
     * notification.
     */
    fun removeItem(position: Int) {
        println("=========removeItem:$position , ${items.size}")

        if (position >= items.size) {
            return
        }

        if (isGroup(items[position])) {
            return
        }

        items.removeAt(position)

        if (items.isNotEmpty() && position == items.size) {
            if (isGroup(items[position - 1])) {
                items.removeAt(position - 1)
            }
        }

        if (position >= items.size) {
            return
        }

        if (position < items.size && isGroup(items[position]) && isGroup(items[position - 1])) {
            items.removeAt(position - 1)
        } else if (position == items.size) {
            items.clear()
        }
    }

    protected fun isGroup(item: D) = isGroupItem(item)

    /**
     * Appends items with headers in front where needed and returns the number of headers added. On
     * an empty list the first item always gets a header; otherwise it is checked against the
     * current last row. Each later item is checked against lastItem, which then moves to that
     * item. E.g. on an empty list, a and b in one group then c in another give [Ha, a, b, Hc, c]
     * and return 2.
     */
    private fun addItemsByGroup(items: List<D>): Int {
        if (items.isEmpty()) {
            return 0
        }

        var addedGroups = 0
        var item = items.first()
        var lastItem: D
        if (this.items.isEmpty()) {
            lastItem = item
            getGroupTitle(lastItem)
            this.items.add(toGroupItem(lastItem))
            addedGroups++
        } else {
            lastItem = this.items.last()
            if (isNeedAddGroupItem(item, lastItem)) {
                lastItem = item
                getGroupTitle(lastItem)
                this.items.add(toGroupItem(lastItem))
                addedGroups++
            }
        }

        this.items.add(item)
        if (items.size >= 2) {
            for (i in 1 until items.size) {
                item = items[i]
                if (isNeedAddGroupItem(item, lastItem)) {
                    addedGroups++
                    this.items.add(toGroupItem(item))
                }
                lastItem = item
                this.items.add(lastItem)
            }
        }
        return addedGroups
    }

    abstract fun onCreateGroupViewHolder(parent: ViewGroup, viewType: Int): VH

    abstract fun onCreateSelectionViewHolder(parent: ViewGroup, viewType: Int): VH

    abstract fun isGroupItem(item: D): Boolean

    abstract fun getGroupTitle(item: D): String

    abstract fun toGroupItem(item: D): D

    abstract fun isNeedAddGroupItem(item: D, preItem: D): Boolean
}
