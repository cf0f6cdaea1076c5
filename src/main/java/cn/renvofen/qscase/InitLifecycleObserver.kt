package cn.renvofen.qscase

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.m_2
import androidx.lifecycle.q_2

/** 自定义生命周期观察者 */
class InitLifecycleObserver(
    private val expectedEvent: Lifecycle.Event?,
    private val observer: WifiStatusObserver
) :
    m_2 {
    /**
     * Removes itself on destroy, then still runs the destroy branch.
     */
    override fun onStateChanged(source: q_2, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_DESTROY) {
            source.d().c(this)
        }
        if (expectedEvent == null || event == expectedEvent) {
            when (event) {
                Lifecycle.Event.ON_DESTROY -> {
                    // F runs once, on destroy, when expectedEvent is null or ON_DESTROY.
                    observer.F()
                }
                else -> {}
            }
        }
    }
}
