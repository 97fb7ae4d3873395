/*
 * Submits a new account's username, email, password and confirmation to the backend, returning the
 * status response or null without a service.
 */
package com.quarinor.model.request

import com.quarinor.model.response.success.StatusResponse
import com.quarinor.network.HHApi
import retrofit2.Response

/**
 * @param token optional; when null no authorization header is sent
 */
suspend fun register(
    token: String?,
    username: String,
    email: String,
    password: String,
    passwordConfirmation: String
): Response<StatusResponse>? {
    // A null token becomes a null header argument instead of the text "Bearer null".
    return HHApi.retrofitService
        ?.registerAsync(
            if (token != null) "Bearer $token" else null,
            username,
            email,
            password,
            passwordConfirmation,
            "application/json"
        )
        ?.await()
}
