/*
 * Fetches the latest logs with a Bearer token and suspends on the deferred call; returns null when
 * no service exists.
 */
package com.quarinor

import com.quarinor.model.response.success.LatestLogsModel
import com.quarinor.network.HHApi
import retrofit2.Response

suspend fun fetchLatestLog(token: String):
        Response<LatestLogsModel>? {
    return HHApi.retrofitService?.getLatestLogAsync("Bearer $token", "application/json")
        ?.await()
}
