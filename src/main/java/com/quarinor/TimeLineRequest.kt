/*
 * Fetches reading timeline entries for one year and month, sending the token as a Bearer header.
 */
package com.quarinor

import com.quarinor.model.response.success.ReadingTimeLine
import com.quarinor.network.HHApi
import retrofit2.Response

suspend fun fetchTimeLine(token: String, year: Int, month: Int):
        Response<ReadingTimeLine>? {
    return HHApi.retrofitService?.getTimeLineAsync("Bearer $token", year,
        month, "application/json")?.await()
}
