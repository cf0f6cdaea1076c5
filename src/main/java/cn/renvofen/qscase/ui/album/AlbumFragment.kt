/*
 * Contract for album fragments to expose a main toolbar, an action toolbar and a menu resource for
 * the action toolbar.
 */
package cn.renvofen.qscase.ui.album

import androidx.annotation.MenuRes
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment

abstract class AlbumFragment : Fragment() {
    abstract val mainToolbar: Toolbar
    abstract val actionToolbar: Toolbar

    @get:MenuRes
    abstract val actionMenu: Int
}
