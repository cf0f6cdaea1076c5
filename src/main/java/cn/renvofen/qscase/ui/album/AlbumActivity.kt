/*
 * Base album screen built on a layout with two toolbars. The first toolbar is the action bar with
 * an up arrow. The second is a selection toolbar whose menu and item clicks come from the
 * subclass's toolbarActionDelegate. Subclasses show and hide the selection toolbar with
 * openSelectView and closeSelectView, and its navigation button hides it.
 */
package cn.renvofen.qscase.ui.album

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import cn.renvofen.qscase.R
import kotlinx.android.synthetic.main.activity_album.*

abstract class AlbumActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_album)
        setSupportActionBar(viewToolbar)
        val actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)
        viewToolbar.setNavigationOnClickListener {

        }
        // The delegate is read once during onCreate, so a subclass must be able to return it by
        // then.
        val actionDelegate = toolbarActionDelegate
        viewToolbar2.setOnMenuItemClickListener {
            actionDelegate.onMenuItemClick(it)
            // Returning true reports every menu click as handled.
            true
        }
        viewToolbar2.inflateMenu(actionDelegate.inflateMenu())
        viewToolbar2.setNavigationOnClickListener {
            closeSelectView()
        }
    }


    abstract val toolbarActionDelegate: AlbumToolbarActionDelegate

    protected fun openSelectView() {
        viewToolbar2.visibility = View.VISIBLE  //打开选择图片所需的toolbar
    }

    protected fun closeSelectView() {
        viewToolbar2.visibility = View.GONE
    }
}
