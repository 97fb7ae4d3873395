/*
 * Reads verse rows, marks them read or unread, and turns verse counts into percentages for the
 * whole table or for one testament. Marking a range runs one UPDATE per verse id. Marking a whole
 * clause or scripture loads its rows, changes each one in memory and passes the list to insertAll.
 */
package com.quarinor.model.db

import androidx.room.Dao
import androidx.room.Query
import com.quarinor.model.response.success.Verse

@Dao
interface VerseDao : BaseDao<Verse> {
    @Query("SELECT * FROM verse WHERE scriptureId=:scriptureId AND clause=:clauseId ORDER BY verse ASC")
    fun getVerses(scriptureId: Int, clauseId: Int): List<Verse>

    @Query("DELETE FROM verse")
    fun delete()

    @Query("SELECT * FROM verse WHERE scriptureId=:scriptureId")
    fun getVersesByScriptureId(scriptureId: Int): List<Verse>


    /**
     * counter rises by one on every call, even when isRead already had the given value; a call
     * that matches no row changes nothing.
     */
    @Query("UPDATE verse SET isRead=:isRead, counter = counter + 1 WHERE scriptureId=:scriptureId AND clause=:clauseId AND verse=:verseId")
    fun setIsRead(scriptureId: Int, clauseId: Int, verseId: Int, isRead: Boolean)

    @Query("SELECT * FROM verse WHERE scriptureId=:scriptureId AND clause=:clauseId AND verse=:verseId")
    fun getVerse(scriptureId: Int, clauseId: Int, verseId: Int): List<Verse>

    @Query("SELECT COUNT(isRead) FROM verse WHERE isRead=:isRead")
    fun countAllReadVerse(isRead: Boolean = true): Int

    @Query("SELECT COUNT(isRead) FROM verse WHERE testamentId=:testamentId AND isRead=:isRead")
    fun countReadVerse(testamentId: Int, isRead: Boolean = true) : Int

    @Query("SELECT COUNT(verse) FROM verse")
    fun countAllVerse() : Int

    @Query("SELECT COUNT(verse) FROM verse WHERE testamentId=:testamentId")
    fun countVerse(testamentId: Int) : Int

    @Query("SELECT * FROM verse")
    fun getAllVerse(): List<Verse>

    /**
     * 620 read of 31000 verses gives 2.0. An empty table gives 0.0.
     */
    fun calculateTotalProgress(): Double{
        return (countAllReadVerse().toDouble() / countAllVerse().coerceAtLeast(1).toDouble()) * 100
    }

    fun calculateTestamentProgress(testamentId: Int): Double{
        // 400 read of 8000 verses in the testament gives 5.0; a testament id with no verse rows
        // gives 0.0 because the divisor is raised to 1.
        return (countReadVerse(testamentId).toDouble() / countVerse(testamentId).coerceAtLeast(1).toDouble()) * 100
    }

    /**
     * The range is inclusive: start 3 and end 5 mark verses 3, 4 and 5, and a start above the end
     * marks nothing.
     */
    fun setIsRead(scriptureId: Int, clauseId: Int, verseIdStart: Int, verseIdEnd: Int, isRead: Boolean) {
        for(verseId in verseIdStart..verseIdEnd){
            setIsRead(scriptureId, clauseId, verseId, isRead)
        }
    }

    fun setIsReadPerClause(scriptureId: Int, clauseId: Int, isRead: Boolean){
        val data = getVerses(scriptureId, clauseId).toMutableList()
        for(i  in data.indices)
        {
            data[i].isRead = isRead
            // The in-memory counter goes up by one for each verse, matching the increment that the
            // single-verse UPDATE applies.
            data[i].counter++
        }
        insertAll(data)
    }

    fun setIsReadPerScripture(scriptureId: Int, isRead: Boolean){
        val data =  getVersesByScriptureId(scriptureId).toMutableList()
        for(i  in data.indices)
        {
            data[i].isRead = isRead
            data[i].counter++
        }
        insertAll(data)
    }
}
