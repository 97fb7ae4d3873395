/*
 * Asks the backend to reset the progress of the user behind the bearer token, or returns null
 * without a service.
 */
package com.quarinor.model.request

import com.quarinor.model.response.success.ResponseFromBackend
import com.quarinor.network.HHApi
import retrofit2.Response

suspend fun resetProgress(token: String): Response<ResponseFromBackend>? {
    return HHApi.retrofitService
        ?.resetProgressAsync("Bearer $token", "application/json")
        ?.await()
}
