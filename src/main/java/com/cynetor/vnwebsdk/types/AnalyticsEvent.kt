package com.cynetor.vnwebsdk.types

/**
 * The "event" of an ANALYTICS_EVENT bridge message.
 */
enum class AnalyticsEvent {
    TRACK_USER,
    TRACK_USER_AFFILIATIONS,
    TRACK_RVC_SELECTION,
    TRACK_MENU_ITEM_SELECTION,
    BEGIN_CHECKOUT,
    ADD_ITEM_TO_CART,
    REMOVE_ITEM_FROM_CART,
    COMPLETED_PURCHASE,
    CHECKOUT_PROGRESS
}
