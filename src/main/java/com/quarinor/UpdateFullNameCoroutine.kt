/*
 * Sends the full name to the remote API under the caller's token, then suspends until the response
 * arrives.
 */
package com.quarinor

import com.quarinor.model.response.success.StatusResponse
import com.quarinor.network.HHApi
import retrofit2.Response

class UpdateFullNameCoroutine(
    private val token: String,
    private val fullName: String
) {

    /**
     * Returns null without sending anything when retrofitService is null; the token gets a "Bearer
     * " prefix.
     */
    suspend fun execute() : Response<StatusResponse>? {
        return HHApi.retrofitService
            ?.updateFullNameAsync("Bearer $token", fullName, "application/json")
            ?.await()
    }
}
