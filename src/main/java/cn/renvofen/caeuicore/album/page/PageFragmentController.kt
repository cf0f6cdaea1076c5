/*
 * Operations that control selection mode, select-all and actions, plus a query for the selected
 * count.
 */
package cn.renvofen.caeuicore.album.page

interface PageFragmentController {
    fun onSelectViewChange(onOff: Boolean)
    fun onSelectedAll(onOrOff: Boolean)
    fun onActionChange(action: Int)
    fun getSelectedCount():Int
}
