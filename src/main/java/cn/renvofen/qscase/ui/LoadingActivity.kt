package cn.renvofen.qscase.ui

import androidx.appcompat.app.AppCompatActivity
import cn.renvofen.caeuicore.widget.LoadingDialog

open class LoadingActivity : AppCompatActivity() {

    private val loadingDialog by lazy(LazyThreadSafetyMode.NONE) { LoadingDialog(this) }

    fun showLoading(work: Boolean) {
        // dismiss() takes the window away; the dialog instance is shown again on the next call.
        if (work) loadingDialog.show() else loadingDialog.dismiss()
    }
}
