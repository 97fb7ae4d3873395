package com.quarinor.model.request

import com.quarinor.model.request.SendProgressModel
import com.quarinor.model.response.success.ResponseFromBackend
import com.quarinor.network.HHApi
import retrofit2.Response

suspend fun sendProgressModel(
    token: String,
    sendProgressModel: SendProgressModel
): Response<ResponseFromBackend>? {
    // Here the "application/json" argument comes before the body, so it must match the parameter
    // order of sendProgressAsync.
    return HHApi.retrofitService
        ?.sendProgressAsync("Bearer $token", "application/json", sendProgressModel)
        ?.await()
}
