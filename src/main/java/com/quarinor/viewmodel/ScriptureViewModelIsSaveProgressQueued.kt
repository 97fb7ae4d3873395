package com.quarinor.viewmodel

import com.quarinor.model.request.asRequestModel

suspend fun ScriptureViewModel.isSaveProgressQueued() {
    val progressList = repository.getAllProgressInDB()
    if (progressList.isNotEmpty()) {
        sendOfflineProgress++
        if (sendOfflineProgress == 1) {
            for (progress in progressList) {
                sendProgress(progress.asRequestModel(), app, true, progress.id)
            }
        }
    }
}
