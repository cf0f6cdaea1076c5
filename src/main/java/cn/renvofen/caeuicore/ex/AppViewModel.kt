/*
 * A view model tied to the application that holds one hasStopLoad flag, which starts as false.
 */
package cn.renvofen.caeuicore.ex

import android.app.Application
import androidx.lifecycle.AndroidViewModel

class AppViewModel(application: Application) : AndroidViewModel(application) {

    var hasStopLoad = UnPeekLiveData<Boolean>();

    init {
        hasStopLoad.value = false

    }
}
