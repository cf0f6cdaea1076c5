package cn.renvofen.qscase.ui.camera.album

import android.os.Bundle
import android.os.Handler

import cn.renvofen.qscase.R
import cn.renvofen.qscase.ui.camera.CameraActivity

class CameraAlbumActivity : CameraActivity() {

    private var albumFragment: CameraAlbumFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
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
