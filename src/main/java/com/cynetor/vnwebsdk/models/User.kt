/*
 * A signed-in user as JSON; only id is required, the rest default to null.
 */
package com.cynetor.vnwebsdk.models

import kotlinx.serialization.Serializable

@Serializable
data class User(
    val id: String,
    val email: String? = null,
    val firstName: String? = null,
    val lastName: String? = null,
    val provider: String? = null
)
