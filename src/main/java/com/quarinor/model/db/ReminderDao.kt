/*
 * Lists reminders by time, earliest first, fetches by id as a list that is empty when absent, and
 * clears reminders.
 */
package com.quarinor.model.db

import androidx.room.Dao
import androidx.room.Query
import com.quarinor.model.Reminder

@Dao
interface ReminderDao : BaseDao<Reminder> {
    @Query("SELECT * FROM reminder ORDER BY time ASC")
    fun getData(): List<Reminder>

    @Query("DELETE FROM reminder")
    fun delete()

    @Query("SELECT * FROM reminder WHERE id=:id" )
    fun getData(id: Int): List<Reminder>
}
