/*
 * Writes a list of scriptures back to the local database on the IO dispatcher.
 */
package com.quarinor

import com.quarinor.model.response.success.Scripture
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun Repository.updateScripture(list: List<Scripture>) {
    withContext(Dispatchers.IO) {
        database.scriptureDao().updateAll(list)
    }
}
