/*
 * Asks the backend to resend the activation code for the given email, passed through as already
 * encoded.
 */
package com.quarinor.model.request

import com.quarinor.model.response.success.StatusResponse
import com.quarinor.network.HHApi
import retrofit2.Response

suspend fun resendActivationCode(encodedEmail: String): Response<StatusResponse>? {
    // Returns null when the shared service is null.
    return HHApi.retrofitService
        ?.resendActivationCodeAsync(encodedEmail, "application/json")
        ?.await()
}
