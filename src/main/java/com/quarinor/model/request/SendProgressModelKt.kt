@file:JvmName("SendProgressModelKt")

package com.quarinor.model.request

import com.google.gson.Gson

fun SendProgressModel.asDatabaseModel(): Progress {
    // The whole model, text included, becomes data; text is also kept as its own field.
    val data = Gson().toJson(this, SendProgressModel::class.java)
    return with(this) {
        Progress(data, text)
    }
}

fun Progress.asRequestModel(): SendProgressModel {
    // asDatabaseModel's JSON is parsed back here.
    val dataModel = Gson().fromJson(data, SendProgressModel::class.java) as SendProgressModel
    return with(dataModel) {
        // Scriptures come from the stored JSON, the text from the stored row
        SendProgressModel(scriptures, this@asRequestModel.text)
    }
}
