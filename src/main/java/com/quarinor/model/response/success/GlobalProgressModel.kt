/*
 * Models a user's profile with Bible reading progress for each testament and in total; commit
 * days, name and the progress values are var, so they can be changed in place.
 */
package com.quarinor.model.response.success

import com.squareup.moshi.Json

data class GlobalProgressModel(
    val avatar: String?,
    val email: String,
    val birthday: String?,
    @Json(name = "commit_days")
    var commitDays: Int,
    @Json(name = "full_name")
    val fullName: String?,
    val gender: String?,
    @Json(name = "gender_type")
    val genderType: String?,
    @Json(name = "join_at")
    val joinAt: String,
    @Json(name = "lang_bible")
    val langBible: String,
    @Json(name = "lang_profile")
    val langProfile: String,
    var name: String,
    val nationality: String?,
    @Json(name = "new_testament_progress")
    var newTestamentProgress: Double,
    @Json(name = "old_testament_progress")
    var oldTestamentProgress: Double,
    @Json(name = "total_progress")
    var totalProgress: Double
) {
    /**
     * Not a constructor property, so equals, hashCode, copy and toString ignore it; starts at 1.
     */
    var incrementId: Int = 1
}
