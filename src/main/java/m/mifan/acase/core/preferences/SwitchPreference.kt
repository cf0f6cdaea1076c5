/*
 * Toggle preference whose setValue is onValue or offValue depending on isChecked, with a snapshot
 * of the checked state that restore rolls back to.
 */
package m.mifan.acase.core.preferences

class SwitchPreference(
    val onValue: String = "0",
    val offValue: String = "1",
    isChecked: Boolean
    ) : Preference() {

    var isChecked: Boolean = isChecked
    private var copyChecked: Boolean = isChecked

    override fun restore() {
        super.restore()
        isChecked = copyChecked
        notifyChange(true)
    }

    override fun copy() {
        super.copy()
        copyChecked = isChecked
    }

    override val setValue: String get() {
        return if (isChecked)  onValue else offValue
    }

    /**
     * Ignored while setting is true; otherwise copy snapshots the state before the flip so restore
     * can return to it.
     */
    override fun onClick(viewDelegate: PreferenceView) {
        if (setting) {
            return
        }
        copy()
        isChecked = !isChecked
        super.onClick(viewDelegate)
        notifyChange()
    }
}
