/*
 * Holds the token response, mapping snake_case JSON keys to properties; userId and name may be
 * missing or null.
 */
package com.quarinor.model.response.success

import com.squareup.moshi.Json

data class AuthenticationModel(
    @Json(name = "access_token")
    val accessToken: String,
    @Json(name = "expires_in")
    val expiresIn: String,
    @Json(name = "token_type")
    val tokenType: String,
    @Json(name = "user_id")
    val userId: Int?,
    @Json(name = "name")
    val name: String?
)
