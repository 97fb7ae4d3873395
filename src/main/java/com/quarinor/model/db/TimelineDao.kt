/*
 * Reads reading-timeline rows ordered by date, fetches the rows for one date, and clears the
 * table.
 */
package com.quarinor.model.db

import androidx.room.Dao
import androidx.room.Query
import com.quarinor.model.response.success.ReadingTimeLine

@Dao
interface TimelineDao : BaseDao<ReadingTimeLine.Data> {
    @Query("SELECT * FROM reading_timeline ORDER BY date")
    fun getData(): List<ReadingTimeLine.Data>

    /**
     * Matches by exact equality, so todayDate must use the same text format as the stored dates.
     */
    @Query("SELECT * FROM reading_timeline WHERE date=:todayDate")
    fun today(todayDate: String): List<ReadingTimeLine.Data>

    @Query("DELETE FROM reading_timeline")
    fun delete()
}
