/*
 * Describes a progress upload of scripture ids, nested clause ids and verse numbers plus text,
 * sends it to the backend, and maps it to and from a local Progress row holding the payload as
 * Gson JSON.
 */
package com.quarinor.model.request

import com.quarinor.model.response.success.ResponseFromBackend
import com.quarinor.network.HHApi
import com.google.gson.Gson
import com.squareup.moshi.JsonClass
import retrofit2.Response

@JsonClass(generateAdapter = true)
data class SendProgressModel(
    val scriptures: List<Scriptures>,
    val text: String
) {
    data class Scriptures(val id: Int, val clauses: List<Clauses>) {
        data class Clauses(val id: Int, val verses: List<Int>)
    }
}

suspend fun sendProgressModel(
    token: String,
    sendProgressModel: SendProgressModel
): Response<ResponseFromBackend>? {
    return HHApi.retrofitService
        ?.sendProgressAsync("Bearer $token", "application/json", sendProgressModel)
        ?.await()
}

fun SendProgressModel.asDatabaseModel(): Progress {
    // The text is serialized into data too and also stored separately.
    val data = Gson().toJson(this, SendProgressModel::class.java)
    return Progress(data, text)
}

fun Progress.asRequestModel(): SendProgressModel {
    // Parses the stored JSON back into the same class with Gson.
    val dataModel = Gson().fromJson(data, SendProgressModel::class.java)
    return with(dataModel) {
        // Scriptures come from the stored JSON, the text from the stored row
        SendProgressModel(scriptures, this@asRequestModel.text)
    }
}
