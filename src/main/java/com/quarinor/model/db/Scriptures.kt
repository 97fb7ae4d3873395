/*
 * Moshi model of a scripture list. Each entry carries ids, names, testament and counts, plus a
 * verse count for each clause. snake_case JSON keys map through @Json, and every field has a
 * default value.
 */
package com.quarinor.model.db

import com.squareup.moshi.Json

data class Scriptures(
    val data: List<Data> = listOf()
) {
    data class Data(
        val abbreviation: String = "",
        @Json(name = "clause_count")
        val clauseCount: Int = 0,
        val clauses: List<Clause> = listOf(),
        val id: Int = 0,
        val name: String = "",
        val testament: String = "",
        @Json(name = "testament_id")
        val testamentId: Int = 0,
        @Json(name = "verse_count")
        val verseCount: Int = 0
    ) {
        data class Clause(
            val id: Int = 0,
            val verses: Int = 0
        )
    }
}
