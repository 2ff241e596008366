package com.cynetor.vnwebsdk.models

import com.cynetor.vnwebsdk.types.BridgeDataMethod
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * A message over the JS bridge, in either direction.
 */
@Serializable
data class BridgeDataConfig(
    val method: BridgeDataMethod? = null,
    val data: Map<String, JsonElement> = emptyMap()
)
