package com.cynetor.dynamicontent.utils

/**
 * Hears the result of every connectivity check.
 */
interface ConnectivityListener {
    fun onCheckedConnectivity(isConnected: Boolean)
}
