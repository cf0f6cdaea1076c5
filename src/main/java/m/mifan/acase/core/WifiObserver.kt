package m.mifan.acase.core

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Handler
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver

/**
 * Follows the Wi-Fi link for the activity's lifetime: when the Wi-Fi network is lost, callback gets
 * true on the main thread. The network callback is unregistered when the activity is destroyed.
 */
class WifiObserver(activity: AppCompatActivity, private val callback: (Boolean) -> Unit) {
    private val handler = Handler(Looper.getMainLooper())
    private val networkCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onLost(network: Network) {
            // Network callbacks arrive off the main thread, so the call is posted to it.
            handler.post { callback(true) }
        }
    }

    init {
        val manager = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Wi-Fi networks only, so losing mobile data never fires onLost.
        val request = NetworkRequest.Builder().addTransportType(NetworkCapabilities.TRANSPORT_WIFI).build()
        manager.registerNetworkCallback(request, networkCallback)
        activity.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) {
                manager.unregisterNetworkCallback(networkCallback)
                // Drops a loss report still queued, so callback never runs after destroy.
                handler.removeCallbacksAndMessages(null)
            }
        })
    }
}
