/*
 * Contract through which SelectionViewHolder passes bound data and two selection flags.
 */
package cn.renvofen.caeuicore.album

interface SelectionItemView<D> {
    fun bindData(data: D)
    fun onSelect(isSelected: Boolean)
    fun onSelectView(on: Boolean)
}
