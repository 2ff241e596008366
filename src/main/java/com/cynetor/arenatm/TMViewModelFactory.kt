/*
 * Builds TMViewModel instances for ViewModelProvider. Each one gets the PresenceSDK from the
 * application context, a TicketmasterConfigListener over that SDK, and the SharedPreferencesHelper
 * object. The optional TMAnalytics given to the constructor is attached to every created model;
 * without it, the model's analytics calls do nothing.
 */
package com.cynetor.arenatm

import android.app.Application
import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.ticketmaster.presencesdk.PresenceSDK
import com.cynetor.arenatm.interfaces.TMAnalytics
import com.cynetor.arenatm.util.SharedPreferencesHelper
import com.cynetor.arenatm.util.TicketmasterConfigListener
import com.cynetor.vnticket.data.TicketingAccountRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class TMViewModelFactory(private val context: Context, private val analytics: TMAnalytics? = null) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // The SDK and config listener are built before the class check, so they are created even
        // when the request is then rejected.
        val sdk = PresenceSDK.getPresenceSDK(context.applicationContext)
        val configListener = TicketmasterConfigListener(context, sdk)

        // This accepts TMViewModel or any supertype of it; any other class throws.
        if (modelClass.isAssignableFrom(TMViewModel::class.java)) {

            val model = TMViewModel(context.applicationContext as Application, sdk, configListener, SharedPreferencesHelper)
            analytics?.let {
                model.setAnalytics(it)
            }
            return model as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }

    // Resolves on the IO dispatcher whether a ticketing account is stored for the factory's context.
    suspend fun hasTicketingAccount(): Boolean {
        return withContext(Dispatchers.IO) {
            TicketingAccountRepository.getInstance(context).getTicketingAccount() != null
        }
    }
}
