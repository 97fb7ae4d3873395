package com.quarinor.model.request

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SendProgressModel(
    val scriptures: List<Scriptures>,
    val text: String
) {
    data class Scriptures(val id: Int, val clauses: List<Clauses>) {
        /**
         * Inside Scriptures, Clauses names this nested type, not the top-level request Clauses.
         */
        data class Clauses(val id: Int, val verses: List<Int>)
    }
}
