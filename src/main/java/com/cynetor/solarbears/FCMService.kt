/*
 * Receives Firebase Cloud Messaging callbacks and logs each one to Crashlytics.
 */
package com.cynetor.solarbears

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.localytics.android.Localytics
import com.cynetor.dynamicontent.utils.CrashlyticsHelper

class FCMService: FirebaseMessagingService() {

    override fun onNewToken(token: String) {
        super.onNewToken(token)

        CrashlyticsHelper.log("FCMService: onNewToken()")
    }

    override fun onMessageReceived(message: RemoteMessage) {
        super.onMessageReceived(message)

        CrashlyticsHelper.log("FCMService: onMessageReceived()")

        // The message's data map is handed to Localytics to handle.
        Localytics.handleFirebaseMessage(message.data)
    }
}
