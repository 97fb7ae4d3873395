/*
 * Passes the scripture, clause, verse bounds and read flag unchanged to the verse DAO in one
 * suspend call, which returns nothing.
 */
package com.quarinor

class SetIsReadPerVerseCoroutine(
    private val repository: Repository,
    private val scriptureId: Int,
    private val clauseId: Int,
    private val verseStart: Int,
    private val verseEnd: Int,
    private val isRead: Boolean
) {

    suspend fun execute() {
        repository.database.verseDao().setIsRead(scriptureId, clauseId, verseStart, verseEnd, isRead)
    }
}
