/*
 * Interface for analytics hooks on login, logout and screen views.
 */
package com.cynetor.arenatm.interfaces

import com.cynetor.arenatm.TMMember

interface TMAnalytics {
    fun onUserDidLoginSuccessfully(member: TMMember)

    fun onUserDidLogoutSuccessfully()

    fun trackScreenView(screenName: String)
}
