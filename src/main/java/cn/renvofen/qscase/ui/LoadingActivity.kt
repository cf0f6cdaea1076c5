package cn.renvofen.qscase.ui

import androidx.appcompat.app.AppCompatActivity
import cn.renvofen.caeuicore.widget.LoadingDialog

open class LoadingActivity : AppCompatActivity() {

    private val loadingDialog by lazy(LazyThreadSafetyMode.NONE) { LoadingDialog(this) }

    fun showLoading(work: Boolean) {
        // hide() keeps the dialog instance for reuse rather than dismissing it.
        if (work) loadingDialog.show() else loadingDialog.hide()
    }
}
