/*
 * Wraps a list of read entries, each with optional details and a read_at time string.
 */
package com.quarinor.model.response.success

import com.squareup.moshi.Json

data class ReadingTimeLine(
    val data: List<Data>
) {
    data class Data(
        var details: String?,
        @Json(name = "read_at")
        val readAt: String
    )
}
