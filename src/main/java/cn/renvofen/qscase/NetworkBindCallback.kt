/*
 * When a network becomes available on API 23 or later, this callback binds the whole process to it
 * so later sockets use that network. In mode 1 it first stores the network in the observer; on
 * older APIs it does nothing beyond the base call.
 */
package cn.renvofen.qscase

import android.net.ConnectivityManager
import android.net.Network
import android.os.Build

import m.mifan.acase.core.logD

class NetworkBindCallback(
    private val mode: Int,
    private val observer: WifiStatusObserver
) : ConnectivityManager.NetworkCallback() {
    override fun onAvailable(network: Network) {
        super.onAvailable(network)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (mode == 1) {
                WifiStatusObserver.setNetwork(observer, network)
                println("===============changeNetWorkBind 网络切换到 bindNetwork = network")
            }
            // Without a connectivity manager the process binding is skipped and no error is raised.
            WifiStatusObserver.getConnectivityManager(observer)?.bindProcessToNetwork(network)
            println("===============changeNetWorkBind 网络切换到  $mode")
            logD("======== changeNetWorkBind  $mode")
        }
    }

}
