package cn.renvofen.caeuicore.ex

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

/**
 * A LiveData that does not replay: an observer gets only the values set after it subscribed.
 */
class UnPeekLiveData<T> : MutableLiveData<T>() {
    private var version = 0

    override fun setValue(value: T?) {
        // postValue also ends in setValue on the main thread, so every value bumps the version.
        version++
        super.setValue(value)
    }

    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        val start = version
        // Values whose version is not above start, including the one stored at subscribe time, are
        // never handed on.
        super.observe(owner) { if (version > start) observer.onChanged(it) }
    }
}
