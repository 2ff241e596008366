package com.cynetor.vnwebsdk.extensions

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull

/** A string or number's text; null for null, objects and arrays. */
fun JsonElement.getAsString(): String? = (this as? JsonPrimitive)?.contentOrNull

fun JsonElement.getAsJsonArray(): JsonArray? = this as? JsonArray
