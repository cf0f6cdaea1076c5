package cn.renvofen.qscase

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import cn.renvofen.qscase.ui.home.AboutFragment
import cn.renvofen.qscase.ui.home.ConnectionFragment
import cn.renvofen.qscase.ui.home.FragmentNavigation
import cn.renvofen.qscase.ui.home.LocalAlbumFragment
import com.google.android.material.bottomnavigation.BottomNavigationView

class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        val nav = findViewById<BottomNavigationView>(R.id.viewNavigation)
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
