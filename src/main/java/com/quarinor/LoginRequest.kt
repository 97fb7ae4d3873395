/*
 * Logs in with email and password and waits for the service's authentication response.
 */
package com.quarinor

import com.quarinor.model.response.success.AuthenticationModel
import com.quarinor.network.HHApi
import kotlinx.coroutines.Deferred
import retrofit2.Response

suspend fun login(email: String, password: String): Response<AuthenticationModel>?{
    val call: Deferred<Response<AuthenticationModel>>? =
        HHApi.retrofitService?.loginAsync(email, password, "application/json")
    // Null if the service is unset; otherwise suspends until the call completes.
    return call?.await()
}
