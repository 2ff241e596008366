/*
 * Declares the callbacks an app implements to receive web-page analytics. Its nine methods match
 * the nine AnalyticsEvent values by name, from the user's identity through cart changes to a
 * completed purchase.
 */
package com.cynetor.vnwebsdk.protocol

/**
 * Receives the analytics events that the web pages report.
 */
interface VNAnalyticsInterface {
    fun trackUserId(id: String)

    fun trackUserAffiliations(affiliations: List<String>)

    fun trackRvcSelection(id: String, name: String, category: String)

    fun trackMenuItemSelection(id: String, name: String, category: String, variant: String, price: Double)

    fun trackBeginCheckout()

    fun trackAddItemToCart(id: String, name: String, category: String, variant: String, price: Double, quantity: Long)

    fun trackRemoveItemFromCart(id: String, name: String, category: String, variant: String, price: Double, quantity: Long)

    /**
     * Here quantity is an Int while the cart methods take a Long, and every payment type arrives
     * together in one string.
     */
    fun trackCompletedPurchase(
        id: String,
        quantity: Int,
        discount: Double,
        tips: Double,
        tax: Double,
        total: Double,
        paymentTypes: String
    )

    fun trackCheckoutProgress(id: String, state: String)
}
