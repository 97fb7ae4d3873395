/*
 * Sends the nationality string to the remote API under the caller's token, then suspends until the
 * response arrives.
 */
package com.quarinor

import com.quarinor.model.response.success.StatusResponse
import com.quarinor.network.HHApi
import retrofit2.Response

class UpdateNationCoroutine(
    private val token: String,
    private val nationality: String
) {

    /**
     * Returns null without sending anything when retrofitService is null; the token gets a "Bearer
     * " prefix.
     */
    suspend fun execute() : Response<StatusResponse>? {
        return HHApi.retrofitService
            ?.updateNationAsync("Bearer $token", nationality, "application/json")
            ?.await()
    }
}
