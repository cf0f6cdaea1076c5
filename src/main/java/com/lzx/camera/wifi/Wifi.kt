package com.lzx.camera.wifi

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.wifi.WifiManager
import cn.renvofen.qscase.WifiStatusObserverFactory

/**
 * Binds the process to the Wi-Fi network whenever one becomes available.
 */
fun bindToWifi(application: Application) {
    WifiStatusObserverFactory().init(application)
}

/**
 * The Wi-Fi gateway as dotted text, e.g. "192.168.1.1", or null when the phone is not on Wi-Fi.
 */
fun getWifiRouteAddress(context: Context): String? {
    val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    // Counts any network with Wi-Fi transport, not only the default one.
    val onWifi = connectivity.allNetworks.any {
        connectivity.getNetworkCapabilities(it)?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true
    }
    if (!onWifi) return null
    val wifi = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
    val gateway = wifi.dhcpInfo?.gateway ?: 0
    if (gateway == 0) return null
    // DhcpInfo keeps the address in network byte order: the first octet is the lowest byte.
    return (0..3).joinToString(".") { ((gateway shr (it * 8)) and 0xFF).toString() }
}
