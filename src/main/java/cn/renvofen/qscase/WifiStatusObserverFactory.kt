/*
 * Acts as a no-argument function returning a new WifiStatusObserver each call.
 */
package cn.renvofen.qscase

/** 创建 WifiStatusObserver 实例 */
object WifiStatusObserverFactory : () -> WifiStatusObserver {

    override fun invoke(): WifiStatusObserver {
        return WifiStatusObserver()
    }

}
