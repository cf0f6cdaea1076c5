/*
 * Defines callbacks for loading state and string-resource messages.
 */
package cn.renvofen.qscase.ui.camera

import androidx.annotation.StringRes

interface CaseViewModelEvent {
    fun onLoading(work: Boolean)
    fun onShowMessage(@StringRes msg: Int)
}
