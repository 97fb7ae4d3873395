/*
 * Sends the value held in username to updateNicknameAsync under the caller's token, then suspends
 * until the response arrives.
 */
package com.quarinor

import com.quarinor.model.response.success.StatusResponse
import com.quarinor.network.HHApi
import retrofit2.Response

class UpdateNicknameCoroutine(
    private val token: String,
    private val username: String
) {

    /**
     * Returns null without sending anything when retrofitService is null; the token gets a "Bearer
     * " prefix.
     */
    suspend fun execute() : Response<StatusResponse>? {
        return HHApi.retrofitService
            ?.updateNicknameAsync("Bearer $token", username ,"application/json")
            ?.await()
    }
}
