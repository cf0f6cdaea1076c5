package cn.renvofen.caeuicore.album.widget

import android.app.Dialog
import android.os.Handler
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import cn.renvofen.caeuicore.widget.LoadingDialog

/**
 * The one progress dialog of the album screens; a new one replaces the one showing.
 */
private var progressDialog: Dialog? = null

/**
 * Shows the progress dialog with message (a string id, -1 for none). With a timeout (ms) above 0,
 * onTimeout runs when the dialog is still showing after it.
 */
fun FragmentActivity.showProgressDialog(
    onTimeout: () -> Unit,
    message: Int,
    timeout: Long = 0L,
    cancelable: Boolean = true
) {
    // Dismissing first keeps a single dialog on screen and stops the field from losing one that is
    // still showing.
    dismissProgressDialog()
    val dialog = LoadingDialog(this)
    // -1 leaves the dialog without a title.
    if (message != -1) dialog.setTitle(message)
    // LoadingDialog makes itself non-cancelable; this overrides that, so the default true lets
    // back close it.
    dialog.setCancelable(cancelable)
    dialog.show()
    progressDialog = dialog
    if (timeout > 0) {
        Handler(Looper.getMainLooper()).postDelayed({
            // A later dialog or a cancel must not fire this dialog's timeout, so both identity and
            // isShowing are checked.
            if (progressDialog === dialog && dialog.isShowing) onTimeout()
        }, timeout)
    }
}

fun dismissProgressDialog() {
    progressDialog?.dismiss()
    progressDialog = null
}
