/*
 * Keeps the signed-in ticketing member's email and member id in a private preferences file, and
 * reads or clears them. Each call opens that file again from the given context.
 */
package com.cynetor.arenatm.util

import android.content.Context
import android.content.SharedPreferences

private const val PREFERENCES_NAME = "ticketmaster"
private const val KEY_EMAIL = "email"
private const val KEY_MEMBER_ID = "member_id"

/**
 * The signed-in ticketing member's email and member id.
 */
object SharedPreferencesHelper {
    private fun preferences(context: Context): SharedPreferences =
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

    /**
     * Null until setTicketmasterValues has run, and again after removeTicketmasterValues.
     */
    fun getTicketmasterEmail(context: Context): String? = preferences(context).getString(KEY_EMAIL, null)

    fun getTicketmasterMemberId(context: Context): String? = preferences(context).getString(KEY_MEMBER_ID, null)

    fun setTicketmasterValues(context: Context, email: String, memberId: String) {
        // Both keys go in one edit, so they are written together; apply() saves in the background
        // without waiting.
        preferences(context).edit().putString(KEY_EMAIL, email).putString(KEY_MEMBER_ID, memberId).apply()
    }

    fun removeTicketmasterValues(context: Context) {
        preferences(context).edit().remove(KEY_EMAIL).remove(KEY_MEMBER_ID).apply()
    }
}
