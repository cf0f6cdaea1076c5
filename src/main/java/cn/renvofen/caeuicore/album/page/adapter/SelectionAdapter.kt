/*
 * Base adapter for a list that mixes group header rows with selectable items. A click either
 * toggles selection when select view is on, or reports the item with its position counted without
 * headers. Selection changes are redrawn with the optSelect payload, so only check state updates.
 * Binding the last row while loadStatus is idle switches it to loading and fires loadMoreEvent.
 * Loading starts at load end and is only re-armed by refreshData or loadIdel.
 */
package cn.renvofen.caeuicore.album.page.adapter

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import cn.renvofen.caeuicore.ItemSelector
import cn.renvofen.caeuicore.album.GroupAdapter
import cn.renvofen.caeuicore.album.SelectionViewHolder

abstract class SelectionAdapter<D : Any, VH : SelectionViewHolder>(private val event: Event<D>) :
    GroupAdapter<D, SelectionViewHolder>() {

    /**
     * When true, taps toggle selection and rows show their selection controls.
     */
    private var selectView = false
    /**
     * Both selectors wrap the same items list, so indices passed to them are
     * adapter positions that include group header rows.
     */
    private val selector = ItemSelector<D>(items)
    protected val refreshSelector = ItemSelector<D>(items)
    /**
     * Payload tag for redraws that touch only selection state.
     */
    private val optSelect = "optSelect"
    private var recyclerView: RecyclerView? = null


    /**
     * Rows from the end that trigger loading: with 1 and 20 rows, binding position 19 fires.
     */
    val loadMoreTriggerSize = 1
    var loadMoreEvent: (() -> Unit)? = null
    // -1: idle, 0: loading, 1: load end
    var loadStatus: Int = 1

    /**
     * Kept so a click can be mapped from its view to an adapter position.
     */
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    /**
     * One listener is shared by every item row. The position is read when the click happens, so it
     * reflects any earlier inserts or removals.
     */
    private val onItemClick = object : View.OnClickListener {
        override fun onClick(v: View) {
            recyclerView?.let {
                val pos = it.getChildAdapterPosition(v)
                if (selectView) {
                    // Toggles the clicked row, then reports the new total selected count.
                    setItemSelectValue(pos, !selector.isSelected(pos))
                    event.onItemSelectedChange(selector.selectedItemCount())
                } else {
                    // Passes the position among media items only, e.g. the first item after one
                    // header is reported as 0.
                    event.onItemClick(getItemPos(pos), items[pos])
                }
            }

        }
    }

    /**
     * Header rows get no listener, so tapping them neither selects nor clicks.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SelectionViewHolder {
        val vh = super.onCreateViewHolder(parent, viewType)
        if (viewType != GROUP)
            vh.itemView.setOnClickListener(onItemClick)
        return vh
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Full bind: common data and selection state first, then the subclass bind with an empty
     * payload for non-header rows.
     */
    override fun onBindViewHolder(holder: SelectionViewHolder, position: Int) {
        val data = items[position]
        holder.bindData(data)
        holder.onSelect(selector.isSelected(position))
        holder.onSelectView(selectView)
        if (getItemViewType(position) != GROUP) {
            onBindViewHolder(holder as VH, position, data, "")
        }
        // With 30 rows, binding position 29 while idle sets loading and fires once. Later binds do
        // nothing until loadIdel.
        if(loadStatus==-1&&position >= (itemCount - loadMoreTriggerSize) && itemCount >= loadMoreTriggerSize){
            loadStatus = 0
            loadMoreEvent?.invoke()
        }
    }

    abstract fun onBindViewHolder(holder: VH, position: Int, item: D, payload: String)
    /**
     * Each payload is handled separately. optSelect refreshes only selection state, and any other
     * payload goes to the subclass bind for non-header rows. An empty list falls back to the full
     * bind.
     */
    override fun onBindViewHolder(holder: SelectionViewHolder, position: Int, payloads: MutableList<Any>) {
        if (payloads.isNotEmpty()) {
            payloads.forEach {
                val payload = it.toString()
                if (payload == optSelect) {
                    holder.onSelect(selector.isSelected(position))
                    holder.onSelectView(selectView)
                } else {
                    if (getItemViewType(position) != GROUP) {
                        onBindViewHolder(holder as VH, position, items[position], payload)
                    }
                }
            }
        } else {
            super.onBindViewHolder(holder, position, payloads)
        }
        // Repeated here because payload binds do not pass through the full bind. After a fallback
        // to the full bind, status is already loading, so this check does not fire again.
        if(loadStatus==-1&&position >= (itemCount - loadMoreTriggerSize) && itemCount >= loadMoreTriggerSize){
            loadStatus = 0
            loadMoreEvent?.invoke()
        }
    }

    /**
     * Leaving select view clears all selections before every row is redrawn.
     */
    fun setSelectView(show: Boolean) {
        selectView = show
        if (!show) {
            selector.reset()
        }
        notifyItemRangeChanged(0, itemCount, optSelect)
    }

    /**
     * position is an adapter position, which counts header rows.
     */
    fun setItemSelectValue(position: Int, select: Boolean) {
        selector.setSelectValue(position, select)
        notifyItemChanged(position, optSelect)
    }

    fun selectAll() {
        selector.selectAll()
        notifyItemRangeChanged(0, itemCount, optSelect)
    }

    fun unSelectAll() {
        selector.unSelectAll()
        notifyItemRangeChanged(0, itemCount, optSelect)
    }

    fun getSelectedItems() = selector.getSelectedItems()

    /**
     * Empties the list without changing loadStatus.
     */
    fun clearAll() {
        items.clear()
        notifyDataSetChanged()
    }

    /**
     * Replaces the list and re-arms load-more by setting the status to idle.
     */
    fun refreshData(dataList: List<D>) {
        setItems(dataList)
        loadIdel()
    }

    /**
     * Copy of the items with header rows left out.
     */
    fun getItemList(): List<D> {
        val list = mutableListOf<D>()
        items.forEach {
            if (!isGroupItem(it)) {
                list.add(it)
            }
        }
        return list
    }

    /**
     * Counts headers before position and subtracts them. For rows [header, a, b, header, c],
     * position 4 gives 4 - 2 = 2. return@forEachIndexed skips only the current index, so the loop
     * still visits every row.
     */
    private fun getItemPos(position: Int): Int {
        var groupCount = 0
        items.forEachIndexed { index, itemData ->
            if (index >= position) {
                return@forEachIndexed
            }
            if (isGroupItem(itemData)) {
                groupCount++
            }
        }
        return position - groupCount
    }

    fun selectedItemCount(): Int {
        return selector.selectedItemCount()
    }

    interface Event<D> {
        fun onItemSelectedChange(count: Int)
        fun onItemClick(position: Int, data: D)
    }
    /**
     * Set while a page is being fetched, so no further trigger fires.
     */
    fun loading(){
        loadStatus = 0
    }
    /**
     * Stops load-more until loadIdel or refreshData.
     */
    fun loadEnd(){
        loadStatus = 1
    }
    /**
     * Idle state, the only one in which binding the last row requests more.
     */
    fun loadIdel(){
        loadStatus = -1
    }
}
