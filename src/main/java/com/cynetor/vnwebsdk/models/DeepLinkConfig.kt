package com.cynetor.vnwebsdk.models

import com.cynetor.vnwebsdk.types.ProductType
import com.cynetor.vnwebsdk.types.ServiceType
import kotlinx.serialization.Serializable

/**
 * What a web page opens with: sent to the page through its DEEPLINK_BRIDGE.
 */
@Serializable
data class DeepLinkConfig(
    val productType: ProductType? = null,
    val serviceType: ServiceType? = null,
    val eid: String? = null,
    val mid: String? = null,
    val iid: String? = null,
    val ticketHold: String? = null,
    val user: User? = null,
    val path: String? = null,
    val platform: String? = null,
    val token: String? = null,
    val appVersion: String? = null
)
