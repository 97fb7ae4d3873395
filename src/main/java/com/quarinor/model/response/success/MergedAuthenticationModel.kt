/*
 * Carries the from and to user ids of a merge, a message and a token.
 */
package com.quarinor.model.response.success

import com.squareup.moshi.Json

data class MergedAuthenticationModel(
    @Json(name = "merge_from_user_id") val mergeFromUserId: Int,
    @Json(name = "merged_to_user_id") val mergedToUserId: Int,
    val message: String,
    val token: String
)
