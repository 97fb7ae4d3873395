/*
 * Stores fetched timeline entries in one batch through the repository database's timeline DAO.
 */
package com.quarinor

import com.quarinor.model.response.success.ReadingTimeLine

suspend fun insertReadingTimeLine(repository: Repository, data: List<ReadingTimeLine.Data>){
    repository.database.timelineDao().insertAll(data)
}
