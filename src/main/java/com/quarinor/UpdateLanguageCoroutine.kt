/*
 * Sends both the app language and the content language to the remote API in one request, then
 * suspends until the response arrives.
 */
package com.quarinor

import com.quarinor.model.response.success.StatusResponse
import com.quarinor.network.HHApi
import retrofit2.Response

class UpdateLanguageCoroutine(
    private val token: String,
    private val langApps: String,
    private val langContent: String
) {

    /**
     * Returns null without sending anything when retrofitService is null; langApps comes before
     * langContent in the call.
     */
    suspend fun execute() : Response<StatusResponse>? {
        return HHApi.retrofitService
            ?.updateLanguageAsync("Bearer $token", langApps, langContent ,"application/json")
            ?.await()
    }
}
