/*
 * Does the same binding as the plain callback, but resumes a coroutine continuation with true when
 * a network arrives, letting a suspended caller wait for the switch. The result is true on every
 * path, so it signals availability rather than a successful bind.
 */
package cn.renvofen.qscase

import android.net.ConnectivityManager
import android.net.Network
import android.os.Build

import kotlinx.coroutines.CancellableContinuation

import m.mifan.acase.core.logD
import kotlin.coroutines.resume

class NetworkBindCallbackWithResult(
    private val mode: Int,
    private val observer: WifiStatusObserver,
    private val continuation: CancellableContinuation<Boolean>
) : ConnectivityManager.NetworkCallback() {

    override fun onAvailable(network: Network) {
        super.onAvailable(network)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (mode == 1) {
                WifiStatusObserver.setNetwork(observer, network)
                println("===============changeNetWorkBind2 网络切换到 bindNetwork = network")

            }
            WifiStatusObserver.getConnectivityManager(observer)?.bindProcessToNetwork(network)
            println("===============changeNetWorkBind2 网络切换到  $mode")
            logD("===========changeNetWorkBind2  $mode")
            continuation.resume(true)
        } else {
            // Below API 23 the caller is released without any binding.
            continuation.resume(true)
        }

    }


}
