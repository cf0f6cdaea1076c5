/*
 * Lets an album screen supply the selection toolbar's menu resource and handle its item clicks.
 */
package cn.renvofen.qscase.ui.album

import android.view.MenuItem
import androidx.annotation.MenuRes

interface AlbumToolbarActionDelegate {

    @MenuRes
    fun inflateMenu(): Int
    fun onMenuItemClick(menuItem: MenuItem)
}
