package cn.renvofen.qscase

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import cn.renvofen.qscase.ui.home.AboutFragment
import cn.renvofen.qscase.ui.home.ConnectionFragment
import cn.renvofen.qscase.ui.home.FragmentNavigation
import cn.renvofen.qscase.ui.home.LocalAlbumFragment
import com.google.android.material.bottomnavigation.BottomNavigationView

/**
 * The main screen: a bottom bar switching the connection, album and about tabs inside
 * viewContainer.
 */
class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // The album tab's pages cannot be restored from saved state; the tabs are built anew.
        super.onCreate(null)
        setContentView(R.layout.activity_main)
        val nav = findViewById<BottomNavigationView>(R.id.viewNavigation)
        // Nor is the selected tab restored, so it stays on the default page that shows.
        nav.isSaveEnabled = false
        // Each tab id gets a new fragment, and an unknown id gets an empty Fragment rather than
        // failing. The connection tab is selected first.
        FragmentNavigation(supportFragmentManager, R.id.viewContainer, { id ->
            when (id) {
                R.id.navigation_connection -> ConnectionFragment()
                R.id.navigation_album -> LocalAlbumFragment()
                R.id.navigation_about -> AboutFragment()
                else -> Fragment()
            }
        }, { false }).attach(nav, R.id.navigation_connection)
    }
}
