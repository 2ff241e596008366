/*
 * Holds the route segment names, schemes and analytics keys shared with ArenaActionHandler, along
 * with two helpers: an empty-route check and a map-to-Bundle conversion. JvmName fixes the
 * generated Java class name.
 */
@file:JvmName("ArenaActionHandlerKt")

package com.cynetor.solarbears.helpers

import android.os.Bundle
import android.util.Log
import androidx.core.os.bundleOf

internal val CALL = "call"
internal val EMAIL ="email"
internal val EXP = "experience"
internal val EXP_DETAILS = "experience-details"
internal val EXP_MENU = "experience-menu"
internal val FANJOURNAL = "fanjournal"
internal val FOOD = "food"
/**
 * The food menu route segment is "menu", so a route reads "vn:menu/<id>".
 */
internal val FOOD_MENU = "menu"
internal val MAPS = "maps"
internal val MERCH = "merchandise"
internal val ORDERS = "orders"
internal val RVC = "rvc"
internal val TEXT = "text"
internal val TEXT_SCHEME = "sms"
internal val TICKETS = "tickets"
internal val VN = "vn"
internal val WALLET = "wallet"

internal val KEY_PROVIDER = "ticketmaster"

/**
 * Metadata key read by trackPageView and written by trackScreenView.
 */
internal val PAGE_TITLE = "screenName"
internal val PAGE_VIEW = "page_view"
internal val UNKOWN_TITLE = "unknownScreen"
internal val USER_PROPERTY_EMAIL = "email"
internal val USER_PROPERTY_FIRST_NAME = "first_name"
internal val USER_PROPERTY_LAST_NAME = "last_name"
internal val USER_PROPERTY_FULL_NAME = "full_name"

internal
const val TAG = "DemoCustomActionHandler"

/**
 * Returns true, with a debug log, only for a list with no elements; a list holding one empty
 * string counts as non-empty.
 */
internal fun isEmptyRoute(routeParts: List<String>): Boolean {
    if (routeParts.isEmpty()) {
        Log.d(TAG, "Route does not contain any parts.")
    }

    return routeParts.isEmpty()
}

fun Map<String, Any>.toBundle(): Bundle {
    // Each entry is spread into bundleOf as a pair, which throws IllegalArgumentException for
    // value types a Bundle cannot hold.
    return bundleOf(*this.toList().toTypedArray())
}
