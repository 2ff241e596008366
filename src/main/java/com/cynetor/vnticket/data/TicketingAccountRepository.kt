/*
 * Reads the stored email and member id through SharedPreferencesHelper and pairs them into one
 * account value.
 */
package com.cynetor.vnticket.data

import android.content.Context
import com.cynetor.arenatm.util.SharedPreferencesHelper

/**
 * The ticketing account that sign-in stored.
 */
class TicketingAccountRepository private constructor(private val context: Context) {

    data class TicketingAccount(val email: String, val memberId: String)

    /**
     * Returns null as soon as either value is missing, so a half-stored sign-in counts as no
     * account.
     */
    fun getTicketingAccount(): TicketingAccount? {
        val email = SharedPreferencesHelper.getTicketmasterEmail(context) ?: return null
        val memberId = SharedPreferencesHelper.getTicketmasterMemberId(context) ?: return null
        return TicketingAccount(email, memberId)
    }

    companion object {
        /**
         * Builds a new repository on each call and holds the application context, not the
         * caller's.
         */
        fun getInstance(context: Context) = TicketingAccountRepository(context.applicationContext)
    }
}
