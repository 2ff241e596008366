package com.cynetor.dynamicontent.managers

import android.content.Context
import android.content.Intent
import android.view.View
import com.cynetor.dynamicontent.ContentViewModel
import com.cynetor.dynamicontent.firestore.FirestoreHelper
import com.cynetor.dynamicontent.interfaces.DCActionHandler
import com.cynetor.dynamicontent.utils.CrashlyticsHelper

class DeeplinkManager {
    /**
     * Opens an intent whose data is a content route as a tapped item would; other data is left to
     * the activity.
     */
    fun checkForDeeplink(
        context: Context,
        intent: Intent,
        view: View,
        contentViewModel: ContentViewModel,
        actionHandler: DCActionHandler,
        didUseIntent: Boolean
    ) {
        if (didUseIntent) return
        val url = intent.data?.toString() ?: return
        val firestoreHelper = FirestoreHelper()
        if (firestoreHelper.isRoute(url)) {
            CrashlyticsHelper.log("DeeplinkManager: checkForDeeplink() $url")
            firestoreHelper.handleUrl(url, context, view, contentViewModel, null, null)
        }
    }
}
