/*
 * Reads, deletes by id, or clears progress rows; delete(id) sits beside the inherited
 * delete(entity).
 */
package com.quarinor.model.db

import androidx.room.Dao
import androidx.room.Query
import com.quarinor.model.request.Progress

@Dao
interface ProgressDao : BaseDao<Progress> {
    @Query("SELECT * FROM progress")
    fun getAll(): List<Progress>

    @Query("DELETE FROM progress WHERE id=:id")
    fun delete(id: Int)

    @Query("DELETE FROM progress")
    fun deleteAll()
}
