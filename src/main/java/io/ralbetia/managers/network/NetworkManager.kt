/*
 * Reports whether the device has a usable Wi-Fi, cellular or Ethernet network, and holds an error
 * code and message that callers can use when it does not. The context is held weakly, so once it
 * is cleared the message lookups give null and isConnected returns false.
 */
package io.ralbetia.managers.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import io.ralbetia.R
import java.lang.ref.WeakReference

class NetworkManager(private val context: WeakReference<Context>) {
    val NO_NETWORK_CODE = -6662
    /**
     * This is read once at construction. setConnectionLostError replaces it, and calling that
     * method with no argument reloads the default string.
     */
    var NO_NETWORK_MESSAGE: String? = context.get()?.getString(R.string.message_internet_error_default)

    fun setConnectionLostError(noNetworkMessage: String? = context.get()?.getString(R.string.message_internet_error_default)) {
        NO_NETWORK_MESSAGE = noNetworkMessage
    }

    // network connectivity check
    fun isConnected(): Boolean {
        // A cleared context returns
        // false.
        val connectivityManager = context.get()?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
        var result = false
        // API 23 and later inspect the active network's transports, while older releases fall back
        // to the legacy network type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val activeNetwork = connectivityManager.activeNetwork ?: return false
            val networkCapabilities =
                connectivityManager.getNetworkCapabilities(activeNetwork) ?: return false
            // Any transport other than these three, for example Bluetooth, gives false.
            result = when {
                networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> true
                networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> true
                networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> true
                else -> false
            }
        } else {
            val activeNetwork = connectivityManager.activeNetworkInfo
            if (activeNetwork != null) {
                result = when (activeNetwork.type) {
                    ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_ETHERNET -> true
                    else -> false
                }
            }
        }
        return result
    }
}
