/*
 * Reads and clears scripture rows, and computes a scripture's reading progress from its rows in
 * the verse table. calculateProgress only returns the percentage. Storing it takes a separate call
 * to updateScriptureProgress, which changes nothing when the id has no row.
 */
package com.quarinor.model.db

import androidx.room.Dao
import androidx.room.Query
import com.quarinor.model.response.success.Scripture

@Dao
interface ScriptureDao : BaseDao<Scripture> {
    /**
     * Results come back in ascending id order within the given testament.
     */
    @Query("SELECT * FROM scripture WHERE testamentId=:testamentId ORDER BY id ASC")
    fun getScriptures(testamentId: Int): List<Scripture>

    @Query("SELECT scriptureName FROM scripture")
    fun getAllScriptureString(): List<String>

    @Query("SELECT * FROM scripture")
    fun getAllScriptures(): List<Scripture>

    @Query("DELETE FROM scripture")
    fun delete()

    /**
     * Returns the whole row, not just the name, as a list that is empty when the id is absent.
     */
    @Query("SELECT * FROM scripture WHERE id=:scriptureId")
    fun getScriptureName(scriptureId: Int): List<Scripture>

    @Query("UPDATE scripture SET progress=:progress WHERE id=:scriptureId")
    fun updateScriptureProgress(scriptureId: Int, progress: Double)

    @Query("SELECT COUNT(verse) FROM verse WHERE scriptureId=:scriptureId")
    fun countVerse(scriptureId: Int) : Int

    /**
     * isRead defaults to true, so calling with only the id counts read verses; passing false
     * counts unread ones.
     */
    @Query("SELECT COUNT(verse) FROM verse WHERE scriptureId=:scriptureId AND isRead=:isRead")
    fun countReadVerse(scriptureId: Int, isRead: Boolean = true) : Int

    /**
     * Share of read verses as a percentage: 30 read of 120 gives 25.0. A scripture with no verse
     * rows yields 0.0.
     */
    fun calculateProgress(scriptureId: Int): Double{
        return (countReadVerse(scriptureId).toDouble() / countVerse(scriptureId).coerceAtLeast(1).toDouble()) * 100
    }
}
