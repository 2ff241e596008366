/*
 * Exposes ticketing session actions to screens: configuring the presence SDK, persisting login and
 * logout, forwarding analytics and opening the ticket flow. The email and member id are re-read
 * from SharedPreferencesHelper on every access and fall back to empty strings. Login and logout
 * run on the IO dispatcher inside viewModelScope. Analytics calls are silently skipped until
 * setAnalytics supplies a TMAnalytics.
 */
package com.cynetor.arenatm

import android.app.Application
import android.util.Log
import android.view.View
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import androidx.navigation.NavController
import com.ticketmaster.presencesdk.PresenceSDK
import com.cynetor.arenatm.interfaces.TMAnalytics
import com.cynetor.arenatm.util.SharedPreferencesHelper
import com.cynetor.arenatm.util.TicketmasterConfigListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class TMViewModel(application: Application,
                  val sdk: PresenceSDK,
                  internal val configListener: TicketmasterConfigListener,
                  private val sharedPreferencesHelper: SharedPreferencesHelper
): AndroidViewModel(application) {
    private var analytics: TMAnalytics? = null
    val userEmail: String
        get() = sharedPreferencesHelper.getTicketmasterEmail(getApplication()) ?: ""

    val memberId: String
        get() = sharedPreferencesHelper.getTicketmasterMemberId(getApplication()) ?: ""

    /**
     * Returns the launched Job. The listener gets the result of configurePresenceSDK on the main
     * thread, and is not called if the scope is cancelled first.
     */
    fun configurePresenceSdk(listener: Function1<Boolean, Unit>) = viewModelScope.launch {
        val success = configListener.configurePresenceSDK()
        withContext(Dispatchers.Main) {
            listener(success)
        }
    }


    /**
     * Analytics is notified before the email and id are stored, and both steps run off the main
     * thread.
     */
    fun handleLogin(member: TMMember) = viewModelScope.launch(Dispatchers.IO) {
        analytics?.onUserDidLoginSuccessfully(member)
        sharedPreferencesHelper.setTicketmasterValues(getApplication(), member.email, member.id)
    }

    fun trackScreenView(screenName: String) {
        analytics?.trackScreenView(screenName)
    }

    private val coordinator: TMCoordinator by lazy {
        TMCoordinator()
    }

    fun setAnalytics(tmAnalytics: TMAnalytics) {
        this.analytics = tmAnalytics

    }
    /**
     * This is the reverse order of handleLogin: stored values are cleared first, then analytics is
     * told.
     */
    fun handleLogOut() = viewModelScope.launch(Dispatchers.IO)  {
        sharedPreferencesHelper.removeTicketmasterValues(getApplication())
        analytics?.onUserDidLogoutSuccessfully()
    }

    fun handleBackstack(navController: NavController) {
        Log.d("BACKSTACK", navController.graph.toString())
    }

    fun toTickets(view: View) {
        coordinator.launchTickets(view)
    }
}
