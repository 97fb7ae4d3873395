/*
 * Reads clause rows and derives clause progress from the verse table. updateClauseProgress writes
 * a percentage into one clause row, and the list overload repeats this for each item.
 */
package com.quarinor.model.db

import androidx.room.Dao
import androidx.room.Query
import com.quarinor.model.response.success.Clause

@Dao
interface ClauseDao : BaseDao<Clause>{
    @Query("SELECT * FROM clause WHERE scriptureId = :scriptureId")
    fun getClauses(scriptureId: Int) : List<Clause>
    /**
     * scriptureIds 1 and 2 are fixed in the query, so clauses of every other scripture are left
     * out.
     */
    @Query("SELECT * FROM clause WHERE scriptureId = 1 OR scriptureId = 2")
    fun getAllClause() : List<Clause>

    @Query("DELETE FROM clause")
    fun delete()

    @Query("UPDATE clause SET progress=:progress WHERE scriptureId=:scriptureId AND clause=:clauseId")
    fun updateClauseProgress(scriptureId: Int, clauseId: Int, progress: Double)

    /**
     * Counts rows of the verse table, not the clause table; COUNT(verse) skips rows whose verse
     * column is null.
     */
    @Query("SELECT COUNT(verse) FROM verse WHERE scriptureId=:scriptureId AND clause=:clauseId")
    fun countVerse(scriptureId: Int, clauseId: Int) : Int

    @Query("SELECT COUNT(verse) FROM verse WHERE scriptureId=:scriptureId AND clause=:clauseId AND isRead=:isRead")
    fun countReadVerse(scriptureId: Int, clauseId: Int, isRead: Boolean = true) : Int

    /**
     * Each item runs its own UPDATE, and an item with no matching row changes nothing.
     */
    fun updateClauseProgress(list: List<Clause>){
        for (clause in list){
            updateClauseProgress(clause.scriptureId, clause.clause, clause.progress)
        }
    }
    /**
     * Percentage of read verses: 15 read of 60 gives 25.0. A clause with no verse rows gives 0.0.
     */
    fun calculateProgress(scriptureId: Int, clauseId: Int): Double{
        return (countReadVerse(scriptureId, clauseId).toDouble() / countVerse(
            scriptureId,
            clauseId
        ).coerceAtLeast(1).toDouble()) * 100
    }

}
