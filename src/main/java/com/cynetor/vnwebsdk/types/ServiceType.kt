/*
 * Serializable service modes written as "Delivery" or "Pickup"; the constructor argument is not
 * kept.
 */
package com.cynetor.vnwebsdk.types

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class ServiceType(type: String) {
    @SerialName("Delivery")
    DELIVERY("Delivery"),
    @SerialName("Pickup")
    PICKUP("Pickup")
}
