/*
 * Uploads a profile photo as a multipart part through the Retrofit service on the IO dispatcher.
 */
package com.quarinor

import com.quarinor.model.response.success.StatusResponse
import com.quarinor.network.HHApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MultipartBody
import retrofit2.Response

suspend fun Repository.uploadProfile(
token: String,
photoProfile: MultipartBody.Part
): Response<StatusResponse>? {
    return withContext(Dispatchers.IO) {
        // The token is sent with a Bearer prefix, and the result is null if retrofitService is
        // null.
        HHApi.retrofitService?.uploadProfileAsync(
            "Bearer " + token,
            photoProfile,
            "application/json"
        )?.await()
    }
}
