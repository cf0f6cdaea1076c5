package cn.renvofen.qscase.ui.camera.album

import android.os.Bundle
import android.os.Handler

import cn.renvofen.qscase.R
import cn.renvofen.qscase.ui.camera.CameraActivity

class CameraAlbumActivity : CameraActivity() {

    private var albumFragment: CameraAlbumFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // The album, its pages and preview are built from live objects and cannot be restored
        // from saved state, so a recreated activity restores no fragment and builds them anew.
        super.onCreate(null)
        setContentView(R.layout.activity_camera_album2)
        // Kept in a field so the activity can reach the fragment later.
        val frag = CameraAlbumFragment().also {
            albumFragment = it
        }
        // replace, not add, so a recreated activity does not stack a second album fragment in the
        // container.
        supportFragmentManager.beginTransaction().replace(R.id.viewFragmentContainer, frag).commit()
    }


    private val handler = Handler()

}
