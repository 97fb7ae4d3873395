/*
 * Holds one verse's ids, clause and number, with a mutable read flag and counter.
 */
package com.quarinor.model.response.success

import com.squareup.moshi.Json

data class Verse(
    val id: Int,
    @Json(name = "testament_id")
    val testamentId: Int,
    @Json(name = "scripture_id")
    val scriptureId: Int,
    val clause: Int,
    @Json(name = "verse_number")
    val verseNumber: Int,
    @Json(name = "is_read")
    var isRead: Boolean,
    var counter: Int
) {
    /**
     * Declared in the body, so equals, hashCode, copy and toString ignore it, and it starts at 0.
     */
    var incrementId: Int = 0
}
