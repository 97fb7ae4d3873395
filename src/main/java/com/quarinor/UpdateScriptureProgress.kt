/*
 * Stores one scripture's progress value in the local database on the IO dispatcher.
 */
package com.quarinor

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun Repository.updateScriptureProgress(scriptureId: Int, progress: Double) {
    withContext(Dispatchers.IO) {
        database.scriptureDao().updateScriptureProgress(scriptureId,progress)
    }
}
