/*
 * Wraps a list of log entries, each with a detail text and an update time string.
 */
package com.quarinor.model.response.success

import com.squareup.moshi.Json

data class LatestLogsModel(
    val data: List<Data>
) {
    data class Data(
        val detail: String,
        @Json(name = "updated_at")
        val updatedAt: String
    )
}
