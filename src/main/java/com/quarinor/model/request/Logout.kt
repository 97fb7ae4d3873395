/*
 * Asks the backend to log out the session identified by the given bearer token.
 */
package com.quarinor.model.request

import com.quarinor.model.response.success.StatusResponse
import com.quarinor.network.HHApi
import retrofit2.Response

suspend fun logout(token: String): Response<StatusResponse>? {
    // Returns null when no shared service instance exists.
    return HHApi.retrofitService
        ?.logoutAsync("Bearer $token", "application/json")
        ?.await()
}
