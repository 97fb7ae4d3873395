/*
 * Fetches the scriptures for a testament id from the server, wrapped in the generic model, using a
 * Bearer token.
 */
package com.quarinor

import com.quarinor.model.response.success.Model
import com.quarinor.model.response.success.Scripture
import com.quarinor.network.HHApi
import retrofit2.Response

suspend fun fetchScriptures(token: String, testamentId: Int):
        Response<Model<Scripture>>? {
    return HHApi.retrofitService?.getScripturesAsync("Bearer $token", testamentId, "application/json")
        ?.await()
}
