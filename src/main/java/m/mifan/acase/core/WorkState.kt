/*
 * Work state value; the body properties captureWorking and workModeList are left out of equals,
 * hashCode and copy.
 */
package m.mifan.acase.core

data class WorkState(val modeValue: String,
                     val recording: Boolean,
                     val recTime: Int,
                     val hasSdcard: Boolean,
                     val res: String) {
    var captureWorking = false
    var workModeList: List<WorkMode> = emptyList()

}
