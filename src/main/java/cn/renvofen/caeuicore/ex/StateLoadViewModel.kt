/*
 * A plain view model that holds one hasStopLoad flag, which starts as false.
 */
package cn.renvofen.caeuicore.ex

import androidx.lifecycle.ViewModel

class StateLoadViewModel : ViewModel() {
    var hasStopLoad = UnPeekLiveData<Boolean>()
    init {
        hasStopLoad.value = false

    }
}
