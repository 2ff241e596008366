/*
 * Serializable product categories whose @SerialName makes the encoded text match value, so FOOD is
 * written as "Food".
 */
package com.cynetor.vnwebsdk.types

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class ProductType(val value: String) {
    @SerialName("Food")
    FOOD("Food"),
    @SerialName("Merchandise")
    MERCHANDISE("Merchandise"),
    @SerialName("Experience")
    EXPERIENCE("Experience")
}
