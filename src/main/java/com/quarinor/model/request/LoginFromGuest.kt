/*
 * Exchanges a guest's bearer token plus email and password for merged authentication data from the
 * backend.
 */
package com.quarinor.model.request

import com.quarinor.model.response.success.MergedAuthenticationModel
import com.quarinor.network.HHApi
import retrofit2.Response

suspend fun loginFromGuest(token: String, email: String, password: String): Response<MergedAuthenticationModel>? {
    // The token gets a Bearer prefix; a null service yields null.
    return HHApi.retrofitService
        ?.loginFromGuestAsync("Bearer $token", email, password, "application/json")
        ?.await()
}
