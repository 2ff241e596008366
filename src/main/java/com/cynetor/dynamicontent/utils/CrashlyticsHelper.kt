/*
 * Records breadcrumbs, caught exceptions and custom keys on the Firebase crash reporter, fetching
 * its shared instance on each access. Each key setter overwrites its previous value, so a report
 * shows only the latest screen, configuration, url and connectivity.
 */
package com.cynetor.dynamicontent.utils

import com.google.firebase.crashlytics.FirebaseCrashlytics

/**
 * Breadcrumbs and keys for crash reports. Every call returns the helper, so calls chain.
 */
object CrashlyticsHelper {
    private val crashlytics: FirebaseCrashlytics
        get() = FirebaseCrashlytics.getInstance()

    /**
     * apply returns the helper itself, which lets calls chain, as in log(...).logException(...).
     */
    fun log(message: String) = apply { crashlytics.log(message) }

    fun logException(throwable: Throwable) = apply { crashlytics.recordException(throwable) }

    fun keyLastScreenFetched(screenName: String, tabIndex: Int) = apply {
        crashlytics.setCustomKey("last_screen_fetched", screenName)
        crashlytics.setCustomKey("last_tab_index", tabIndex)
    }

    fun keyFlamelinkConfiguration(screenKey: String, environment: String) = apply {
        crashlytics.setCustomKey("flamelink_screen_key", screenKey)
        crashlytics.setCustomKey("flamelink_environment", environment)
    }

    fun keyLatestUrlHandleAttempt(url: String, routeItemTitle: String?) = apply {
        crashlytics.setCustomKey("latest_url", url)
        // A null title is stored as an empty string.
        crashlytics.setCustomKey("latest_url_title", routeItemTitle.orEmpty())
    }

    fun keyLatestConnectivity(isOnline: Boolean) = apply {
        crashlytics.setCustomKey("latest_connectivity", isOnline)
    }
}
