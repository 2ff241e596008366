package com.cynetor.arenatm.util

import android.content.Context
import com.ticketmaster.presencesdk.PresenceSDK
import com.cynetor.arenatm.R
import com.cynetor.dynamicontent.utils.CrashlyticsHelper

class TicketmasterConfigListener(private val context: Context, private val sdk: PresenceSDK) {

    /**
     * Configures the SDK from the string resources; answers whether the SDK took the configuration.
     */
    suspend fun configurePresenceSDK(): Boolean {
        val configured = sdk.setConfig(
            context.getString(R.string.tm_consumer_key),
            context.getString(R.string.tm_team_name)
        )
        CrashlyticsHelper.log("TicketmasterConfigListener: configurePresenceSDK() configured = $configured")
        return configured
    }
}
