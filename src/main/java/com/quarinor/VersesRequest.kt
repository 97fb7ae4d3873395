/*
 * Fetches the verses for a scripture and clause id pair with a Bearer token; returns null when no
 * service instance exists.
 */
package com.quarinor

import com.quarinor.model.response.success.Model
import com.quarinor.model.response.success.Verse
import com.quarinor.network.HHApi
import retrofit2.Response

suspend fun fetchVerses(token: String, scriptureId: Int, clauseId: Int):
        Response<Model<Verse>>? {
    return HHApi.retrofitService?.getVersesAsync("Bearer $token", scriptureId, clauseId, "application/json")
        ?.await()
}
