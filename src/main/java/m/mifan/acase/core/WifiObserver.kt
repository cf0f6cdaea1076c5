package m.mifan.acase.core

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.appcompat.app.AppCompatActivity

/**
 * Watches the Wi-Fi link for as long as the activity lives; when the Wi-Fi network is lost,
 * onChange gets true (the camera is lost) on the main thread.
 */
class WifiObserver(activity: AppCompatActivity, private val onChange: (Boolean) -> Unit) :
    ConnectivityManager.NetworkCallback() {
    private val handler = Handler(Looper.getMainLooper())

    init {
        val manager = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val request = NetworkRequest.Builder().addTransportType(NetworkCapabilities.TRANSPORT_WIFI).build()
        manager.registerNetworkCallback(request, this)
        activity.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) manager.unregisterNetworkCallback(this)
        })
    }

    override fun onLost(network: Network) {
        handler.post { onChange(true) }
    }
}
