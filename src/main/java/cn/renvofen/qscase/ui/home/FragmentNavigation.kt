/*
 * Links a bottom navigation bar to a fragment container. Each selected item id is turned into a
 * new fragment by the builder and swapped into the container.
 */
package cn.renvofen.qscase.ui.home

import android.view.MenuItem
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.google.android.material.bottomnavigation.BottomNavigationView

class FragmentNavigation(
    private val fragmentManager: FragmentManager,
    private val container: Int,
    private val builder: (Int) -> Fragment,
    private val block: (MenuItem) -> Boolean
) {

    /**
     * replace drops the container's current fragment, so each navigation builds a fresh instance.
     */
    fun navigate(id: Int) {
        fragmentManager.beginTransaction()
            .replace(container, builder(id))
            .commit()
    }

    /**
     * The default page is shown at once. block gets the first chance at each tap, and returning
     * true stops the fragment swap, although the item is still marked as selected.
     */
    fun attach(nav: BottomNavigationView, defaultId: Int) {
        navigate(defaultId)
        nav.setOnNavigationItemSelectedListener {
            if (!block(it)) {
                navigate(it.itemId)
            }
            true
        }
    }
}
