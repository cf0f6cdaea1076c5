/*
 * Tracks selection flags by position for a fixed list in a sparse map, where an absent position
 * counts as unselected. Bulk calls loop over item indices, and getSelectedItems maps the flags
 * back to items.
 */
package cn.renvofen.caeuicore

class ItemSelector<T>(private val items: List<T>) {

    private val mapSelected: MutableMap<Int, Boolean> = mutableMapOf()

    fun setSelectValue(position: Int, selected: Boolean) {
        mapSelected[position] = selected
    }

    fun select(position: Int) {
        setSelectValue(position, true)
    }

    fun unSelect(position: Int) {
        setSelectValue(position, false)
    }

    fun selectAll() {
        repeat(items.size) {
            setSelectValue(it, true)
        }
    }

    /**
     * Unlike unSelectAll, this drops the entries instead of storing false. isSelected answers the
     * same either way.
     */
    fun reset() {
        mapSelected.clear()
    }

    fun unSelectAll() {
        repeat(items.size) {
            setSelectValue(it, false)
        }
    }

    fun getSelectedItems() = items.filterIndexed { index, _ -> isSelected(index) }

    /**
     * Counts true flags in the map, including positions at or beyond items.size. The result can
     * therefore exceed getSelectedItems().size.
     */
    fun selectedItemCount(): Int {
        var result = 0
        for (entry in mapSelected) {
            if (entry.value) result++
        }
        return result
    }

    fun isSelected(position: Int): Boolean {
        return mapSelected[position] ?: false
    }
}
