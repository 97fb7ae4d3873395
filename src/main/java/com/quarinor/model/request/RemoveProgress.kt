/*
 * Deletes the locally stored progress row with the given id.
 */
package com.quarinor.model.request

import com.quarinor.Repository

suspend fun removeProgress(repository: Repository, id: Int) {
    repository.database.progressDao().delete(id)
}
