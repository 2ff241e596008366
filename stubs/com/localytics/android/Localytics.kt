// Stand-in for the Localytics SDK (not served here): logs each call and keeps the last customer
// values, the tagged screens and events and the last pushed message in memory.
package com.localytics.android

import android.util.Log

object Localytics {
    private const val TAG = "Localytics"

    val screens = mutableListOf<String>()
    val events = mutableListOf<Pair<String, Map<String, String>?>>()
    val customer = mutableMapOf<String, String?>()
    var lastMessage: Map<String, String>? = null
        private set

    fun handleFirebaseMessage(data: Map<String, String>): Boolean {
        Log.i(TAG, "handleFirebaseMessage $data")
        lastMessage = data
        return true
    }

    fun tagScreen(screen: String) {
        Log.i(TAG, "tagScreen $screen")
        screens += screen
    }

    fun tagEvent(event: String) = tagEvent(event, null)

    fun tagEvent(event: String, attributes: Map<String, String>?) {
        Log.i(TAG, "tagEvent $event $attributes")
        events += event to attributes
    }

    fun setCustomerId(id: String?) = setCustomer("id", id)
    fun setCustomerEmail(email: String?) = setCustomer("email", email)
    fun setCustomerFirstName(firstName: String?) = setCustomer("firstName", firstName)
    fun setCustomerLastName(lastName: String?) = setCustomer("lastName", lastName)
    fun setCustomerFullName(fullName: String?) = setCustomer("fullName", fullName)

    private fun setCustomer(key: String, value: String?) {
        Log.i(TAG, "setCustomer $key=$value")
        customer[key] = value
    }
}
