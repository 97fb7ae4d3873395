/*
 * Reads up to ten global progress rows in no guaranteed order, and clears the table.
 */
package com.quarinor.model.db

import androidx.room.Dao
import androidx.room.Query
import com.quarinor.model.response.success.GlobalProgressModel

@Dao
interface GlobalDataDao : BaseDao<GlobalProgressModel> {
    @Query("SELECT * FROM global_progress_model LIMIT 10")
    fun getData(): List<GlobalProgressModel>

    @Query("DELETE FROM global_progress_model")
    fun delete()
}
