/*
 * Requests fresh authentication data from the backend, sending the current token as a bearer
 * credential.
 */
package com.quarinor.model.request

import com.quarinor.model.response.success.AuthenticationModel
import com.quarinor.network.HHApi
import retrofit2.Response

suspend fun refreshToken(token: String): Response<AuthenticationModel>? {
    // Yields null if the shared service is null.
    return HHApi.retrofitService
        ?.refreshTokenAsync("Bearer $token", "application/json")
        ?.await()
}
