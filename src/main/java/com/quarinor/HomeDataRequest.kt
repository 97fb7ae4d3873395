/*
 * Fetches home progress data, sending the token as a Bearer authorization header with a JSON
 * content type.
 */
package com.quarinor

import com.quarinor.model.response.success.GlobalProgressModel
import com.quarinor.network.HHApi
import retrofit2.Response

suspend fun fetchHomeData(token: String): Response<GlobalProgressModel>? {
    return HHApi.retrofitService?.getHomeDataAsync("Bearer $token", "application/json")
        ?.await()
}
