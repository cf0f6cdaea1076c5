package cn.renvofen.caeuicore.widget

import android.app.Dialog
import android.content.Context
import android.widget.ProgressBar

/**
 * A small modal spinner shown while work runs; hide() keeps it for the next show().
 */
class LoadingDialog(context: Context) : Dialog(context) {
    init {
        setContentView(ProgressBar(context))
        // Non-cancelable until a caller changes it after construction.
        setCancelable(false)
    }
}
