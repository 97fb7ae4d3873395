/*
 * Sends a guest login call and suspends until its authentication response arrives.
 */
package com.quarinor

import com.quarinor.model.response.success.AuthenticationModel
import com.quarinor.network.HHApi
import kotlinx.coroutines.Deferred
import retrofit2.Response

suspend fun loginAsGuest(): Response<AuthenticationModel>?{
    val call: Deferred<Response<AuthenticationModel>>? = HHApi.retrofitService?.loginAsGuestAsync(
        "application/json")
    // Null, not an error, when no service instance exists; otherwise suspends until the call
    // completes.
    return call?.await()
}
