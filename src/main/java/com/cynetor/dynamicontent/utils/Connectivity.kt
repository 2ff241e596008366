/*
 * Checks whether the active network is connected, logs the result to Crashlytics through
 * CrashlyticsHelper, and passes it to a ConnectivityListener. Before isConnected is called,
 * connectivityManager and listener must both be set, either by the secondary constructor or by
 * checkIsConnected(context). The no-argument constructor leaves them unset, and isConnected then
 * throws UninitializedPropertyAccessException. isOnline keeps the latest result between the check
 * and the log call.
 */
package com.cynetor.dynamicontent.utils

import android.content.Context
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.util.Log

class Connectivity {
    /**
     * Stays true until the first check.
     */
    private var isOnline: Boolean = true // assume online

    constructor()

    /**
     * The default NullListener means this constructor always sets listener.
     */
    constructor(
        connectivityManager: ConnectivityManager,
        listener: ConnectivityListener = NullListener(),
        offlineDrawable: Drawable? = null
    ) : this() {
        this.connectivityManager = connectivityManager
        this.listener = listener
        this.offlineDrawable = offlineDrawable
    }

    private lateinit var connectivityManager: ConnectivityManager

    lateinit var listener: ConnectivityListener

    @Suppress("MemberVisibilityCanBePrivate", "CanBeParameter")
    @Deprecated("This should be in the Fragment or ViewModel!")
    var offlineDrawable: Drawable? = null

    /**
     * Logs to Crashlytics, and notifies listener of internet connectivity
     */
    fun isConnected(): Boolean {
        // isOnline must be stored first because logConnection reads the field, not a parameter.
        isOnline = isConnectivityManagerConnected(connectivityManager)
        logConnection()
        listener.onCheckedConnectivity(isOnline)
        return isOnline
    }

    /** Technically this will work to initialize connectivityManager and listener, but it is not
     * idiomatic or readable Kotlin. DON'T USE!
     */
    @Deprecated(
        "Use isConnected",
        replaceWith = ReplaceWith(expression = "isConnected", imports = arrayOf())
    )
    @Suppress("unused")
    fun checkIsConnected(context: Context): Boolean {
        if (!::connectivityManager.isInitialized) {
            this.connectivityManager =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        }

        if (!::listener.isInitialized) {
            // A context that implements ConnectivityListener, such as an Activity, becomes the
            // listener; otherwise a NullListener is used.
            this.listener = context as? ConnectivityListener ?: NullListener()
            if (this.listener is NullListener) {
                Log.w(
                    "Connectivity",
                    "No listener provided for internet connectivity events"
                )
            }
        }

        return isConnected()
    }

    /** Log connectivity check to Crashlytics */
    internal fun logConnection() {
        CrashlyticsHelper
            .log("Connectivity: checkIsConnected() user isOnline = $isOnline")
            .keyLatestConnectivity(isOnline)
    }

    internal fun isConnectivityManagerConnected(connectivityManager: ConnectivityManager): Boolean {
        // A null activeNetworkInfo makes the comparison null == true, so no active network gives
        // false.
        return connectivityManager.activeNetworkInfo?.isConnected == true
    }
}
