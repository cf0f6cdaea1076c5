/*
 * Base for protocols that free their resources through release; log discards its argument.
 */
package m.mifan.acase.core

abstract class BaseProtocol {
    abstract fun release()

    fun log(any: Any) {
        // No-op
    }
}
