/*
 * Holds the signed-in member's id, email and names, built from the presence SDK's member info.
 */
package com.cynetor.arenatm

import com.ticketmaster.presencesdk.login.UserInfoManager

/**
 * The signed-in ticketing member.
 */
data class TMMember(val id: String, val email: String, val firstName: String, val lastName: String) {
    /**
     * Blank parts are dropped, so first name "Ann" with a blank last name gives "Ann".
     */
    val fullName: String
        get() = listOf(firstName, lastName).filter { it.isNotBlank() }.joinToString(" ")

    companion object {
        // Null fields become empty strings, so no property is null.
        fun from(memberInfo: UserInfoManager.MemberInfo) = TMMember(
            memberInfo.memberId.orEmpty(),
            memberInfo.email.orEmpty(),
            memberInfo.firstName.orEmpty(),
            memberInfo.lastName.orEmpty()
        )
    }
}
