package cn.renvofen.qscase

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import androidx.lifecycle.LifecycleOwner

/**
 * Follows the Wi-Fi network: when one becomes available the process is bound to it, so the
 * camera's address is reached over Wi-Fi even when that network has no internet.
 */
class WifiStatusObserver {
    /** Whether each owner is started. */
    private val ownerStarted = HashMap<LifecycleOwner, Boolean>()
    /** Each owner's Wi-Fi status listener. */
    private val ownerListeners = HashMap<LifecycleOwner, (Boolean) -> Unit>()
    /** Each context's signal strength listener. */
    private val rssiListeners = HashMap<Context, (Int) -> Unit>()
    private var network: Network? = null
    private var connectivityManager: ConnectivityManager? = null
    private var callback: ConnectivityManager.NetworkCallback? = null

    fun init(context: Context) {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        connectivityManager = manager
        // Only networks with Wi-Fi transport reach the callback.
        val request = NetworkRequest.Builder().addTransportType(NetworkCapabilities.TRANSPORT_WIFI).build()
        callback = NetworkBindCallback(1, this).also { manager.registerNetworkCallback(request, it) }
    }

    /** Stops following the network and drops every listener. */
    fun release() {
        // Unregisters only a registered callback, so release before init or a second release does
        // nothing.
        callback?.let { connectivityManager?.unregisterNetworkCallback(it) }
        callback = null
        ownerStarted.clear()
        ownerListeners.clear()
        rssiListeners.clear()
    }

    /**
     * These accessors hand out the live maps themselves, not copies, so changes made through them
     * change this observer. They serve the callback this observer is passed to.
     */
    companion object {
        @JvmStatic
        fun getOwnerStarted(observer: WifiStatusObserver) = observer.ownerStarted

        @JvmStatic
        fun getOwnerListeners(observer: WifiStatusObserver) = observer.ownerListeners

        @JvmStatic
        fun getRssiListeners(observer: WifiStatusObserver) = observer.rssiListeners

        @JvmStatic
        fun setNetwork(observer: WifiStatusObserver, network: Network) {
            observer.network = network
        }

        @JvmStatic
        fun getConnectivityManager(observer: WifiStatusObserver): ConnectivityManager? = observer.connectivityManager
    }
}
