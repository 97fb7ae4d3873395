/*
 * Passes scriptureId and isRead unchanged to the verse DAO in one suspend call, which returns
 * nothing.
 */
package com.quarinor

class SetIsReadPerScriptureCoroutine(
    private val repository: Repository,
    private val scriptureId: Int,
    private val isRead: Boolean
) {

    suspend fun execute() {
        repository.database.verseDao().setIsReadPerScripture(scriptureId, isRead)
    }
}
