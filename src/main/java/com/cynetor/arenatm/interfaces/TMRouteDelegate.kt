/*
 * Callback interface a host implements to navigate to tickets.
 */
package com.cynetor.arenatm.interfaces

interface TMRouteDelegate {
    fun toTickets()
}
