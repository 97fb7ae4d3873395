/*
 * Reads the locally stored scriptures for one testament from the repository database.
 */
package com.quarinor

import com.quarinor.model.response.success.Scripture

suspend fun loadScriptures(repository: Repository, testamentId: Int):List<Scripture>{
    return repository.database.scriptureDao().getScriptures(testamentId)
}
