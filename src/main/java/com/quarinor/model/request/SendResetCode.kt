/*
 * Asks the backend to send a reset code to the given email, returning null when the shared service
 * is absent.
 */
package com.quarinor.model.request

import com.quarinor.model.response.success.StatusResponse
import com.quarinor.network.HHApi
import retrofit2.Response

suspend fun sendResetCode(email: String): Response<StatusResponse>? {
    return HHApi.retrofitService
        ?.sendResetCodeAsync(email, "application/json")
        ?.await()
}
