package m.mifan.acase.core.viewmodel

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import com.lzx.camera.wifi.getWifiRouteAddress
import m.mifan.acase.core.Case
import m.mifan.acase.core.CaseManager
import m.mifan.acase.core.Chip

open class CaseViewModel(lifecycleOwner: LifecycleOwner, context: Context) :
    ScopeViewModel(lifecycleOwner, context) {

    protected val case: Case
        get() {
            // Read on every access, so a change made through setActiveCase is seen at once without
            // rebuilding this view model.
            return CaseManager.activeCase
        }

    protected fun setActiveCase(chip: Chip) {
        CaseManager.setCaseInstance(chip)
    }

    protected fun getConnectionTargetChip(): Chip {
        // A null address means no current Wi-Fi route; that case maps to Chip.None instead of a
        // lookup.
        val address = getWifiRouteAddress(context)
        return if (address != null) {
            CaseManager.getChip(address)
        } else {
            Chip.None
        }
    }


}
