/*
 * Sends the birthday string to the remote API under the caller's token, then suspends until the
 * response arrives.
 */
package com.quarinor

import com.quarinor.model.response.success.StatusResponse
import com.quarinor.network.HHApi
import retrofit2.Response

class UpdateBirthDateCoroutine(
    private val token: String,
    private val birthday: String
) {

    /**
     * Returns null without sending anything when retrofitService is null; the token gets a "Bearer
     * " prefix.
     */
    suspend fun execute() : Response<StatusResponse>? {
        return HHApi.retrofitService
            ?.updateBirthdayAsync("Bearer $token", birthday, "application/json")
            ?.await()
    }
}
