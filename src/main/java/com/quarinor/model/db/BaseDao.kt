/*
 * Write operations inherited by every DAO here. The IGNORE inserts return -1 for a row whose key
 * already exists, while insertRedundant replaces that row.
 */
package com.quarinor.model.db

import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Update

interface BaseDao<in T>{
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insert(vararg entity: T): List<Long>

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insertAll(data: List<T>): List<Long>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertRedundant(vararg entity: T): List<Long>

    @Update
    fun update(entity: T)

    @Update
    fun updateAll(data: List<T>)

    @Delete
    fun delete(entity: T)
}
