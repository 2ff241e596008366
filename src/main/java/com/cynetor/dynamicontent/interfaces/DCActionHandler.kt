package com.cynetor.dynamicontent.interfaces

/**
 * The host app's side of the content screens: routes they cannot open themselves, and analytics.
 */
interface DCActionHandler {
    fun onRouteSelected(url: String)

    fun onAnalyticsEvent(eventName: String, metadata: Map<String, Any>?)
}
