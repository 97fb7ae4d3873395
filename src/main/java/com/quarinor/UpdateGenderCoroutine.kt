/*
 * Sends the gender to the remote API as the caller's integer code, then suspends until the
 * response arrives.
 */
package com.quarinor

import com.quarinor.model.response.success.StatusResponse
import com.quarinor.network.HHApi
import retrofit2.Response

class UpdateGenderCoroutine(
    private val token: String,
    private val gender: Int
) {

    /**
     * Returns null without sending anything when retrofitService is null; the token gets a "Bearer
     * " prefix.
     */
    suspend fun execute() : Response<StatusResponse>? {
        return HHApi.retrofitService
            ?.updateGenderAsync("Bearer $token", gender, "application/json")
            ?.await()
    }
}
