/*
 * Keeps an isConnected flag that the system's default-network callback sets to true in onAvailable
 * and false in onLost. The flag is volatile, so reads from other threads see the latest value. It
 * starts as true and changes only after register has been called.
 */
package lib.core.network.connection.checker

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network

/**
 * Follows whether the device has a network, from the system's default-network callbacks.
 */
class NetworkChecker {

    @Volatile
    var isConnected = true
        private set

    fun register(context: Context) {
        // Without a ConnectivityManager this returns without registering, and isConnected stays
        // true.
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return
        manager.registerDefaultNetworkCallback(object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                isConnected = true
            }

            override fun onLost(network: Network) {
                isConnected = false
            }
        })
    }
}
