/*
 * Hands the whole Clause list to the clause DAO for a progress update in one suspend call.
 */
package com.quarinor

import com.quarinor.model.response.success.Clause

class UpdateClauseCoroutine(private val repository: Repository, private val list: MutableList<Clause>) {

    suspend fun execute() {
        repository.database.clauseDao().updateClauseProgress(list)
    }
}
