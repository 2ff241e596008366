package com.cynetor.dynamicontent.managers

import android.graphics.drawable.Drawable
import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.google.android.gms.tasks.OnCanceledListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.QuerySnapshot
import com.cynetor.dynamicontent.firestore.FirestoreParser
import com.cynetor.dynamicontent.utils.CrashlyticsHelper

private const val TAG = "ScreenManager"

/**
 * Holds the tabs' screen names and receives the results of their screen queries.
 */
class ScreenManager : OnSuccessListener<QuerySnapshot>, OnFailureListener, OnCanceledListener {
    var headerImageDrawable: Drawable? = null
    var hasShownSplash = false
    lateinit var screenNames: List<String>
    var screenName: String? = null
    var flamelinkVersion = ""
    var fetching = false

    /** The requested screen's name and its document, null when the fetch found none. */
    val screen = MutableLiveData<Pair<String?, DocumentSnapshot?>>()

    fun checkScreenNamesIsInitialized() {
        check(::screenNames.isInitialized) { "ScreenManager.screenNames is not set" }
    }

    override fun onSuccess(result: QuerySnapshot) {
        fetching = false
        // The query asked for the screen's name, so the first named document is the screen.
        val document = FirestoreParser().parseScreenNames(result).firstOrNull()
        if (document == null) {
            Log.e(TAG, "No document for screen \"$screenName\"")
        }
        screen.value = screenName to document
    }

    override fun onFailure(e: Exception) {
        fetching = false
        Log.e(TAG, "Failed to fetch screen \"$screenName\"", e)
        CrashlyticsHelper.logException(e)
        screen.value = screenName to null
    }

    override fun onCanceled() {
        fetching = false
        CrashlyticsHelper.log("$TAG: fetch of \"$screenName\" cancelled")
        screen.value = screenName to null
    }
}
