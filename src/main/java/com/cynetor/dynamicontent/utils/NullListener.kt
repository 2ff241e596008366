package com.cynetor.dynamicontent.utils

/**
 * The listener for callers that do not follow connectivity checks.
 */
class NullListener : ConnectivityListener {
    override fun onCheckedConnectivity(isConnected: Boolean) {}
}
