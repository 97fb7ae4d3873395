package com.quarinor

import android.content.Context
import androidx.preference.PreferenceManager
import com.quarinor.model.db.AppDatabase
import com.quarinor.model.request.Progress
import com.quarinor.model.response.success.AuthenticationModel
import com.quarinor.model.response.success.Clause
import com.quarinor.model.response.success.GlobalProgressModel
import com.quarinor.model.response.success.Model
import com.quarinor.model.response.success.ReadingTimeLine
import com.quarinor.model.response.success.Scripture
import com.quarinor.model.response.success.Verse
import com.quarinor.network.HHApi
import com.quarinor.util.toDecimal
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.Response

/**
 * Every method switches to Dispatchers.IO, so callers may invoke them from the main thread.
 */
class Repository(val database: AppDatabase) {

    /**
     * Gets clauses of a scripture
     */
    suspend fun getClauses(scriptureId: Int): List<Clause> = withContext(Dispatchers.IO){
        getClausesBlock(this@Repository, scriptureId)
    }

    /**
     * Updates clauses
     */
    suspend fun updateClause(list: List<Clause>) = withContext(Dispatchers.IO){
        updateClauseBlock(this@Repository, list)
    }

    /**
     * Updates scriptures
     */
    suspend fun updateScripture(list: List<Scripture>) = withContext(Dispatchers.IO){
        updateScriptureBlock(this@Repository, list)
    }

    /**
     * Inserts progress into the database
     */
    suspend fun addProgressToDB(p: Progress): List<Long> = withContext(Dispatchers.IO){
        return@withContext database.progressDao().insertRedundant(p)
    }

    /**
     * Updates [database]
     */
    suspend fun setIsReadPerScripture(scriptureId: Int, isRead: Boolean) = withContext(Dispatchers.IO){
        setIsReadPerScriptureBlock(this@Repository, scriptureId, isRead)
    }

    /**
     * Sets read state of all verses of a clause
     */
    suspend fun setIsReadPerClause(scriptureId: Int, clauseId: Int, isRead: Boolean) = withContext(Dispatchers.IO){
        database.verseDao().setIsReadPerClause(scriptureId, clauseId, isRead)
    }

    /**
     * Updates progress given scripture Id and new Progress
     * @param scriptureId scripture id of scriptures progress to be updated
     * @param progress new progress
     */
    suspend fun updateScriptureProgress(scriptureId: Int, progress: Double) = withContext(Dispatchers.IO){
        updateScriptureProgressBlock(this@Repository, scriptureId, progress)
    }

    suspend fun updateClauseProgress(scriptureId: Int, clauseId: Int, progress: Double) = withContext(Dispatchers.IO){
        database.clauseDao().updateClauseProgress(scriptureId, clauseId, progress)
    }

    /**
     * Gets reading time line data read after the start of the given month
     */
    suspend fun getReadingTimeLine(year: Int, month: Int, context: Context): ReadingTimeLine = withContext(Dispatchers.IO){
        val calendar = Calendar.getInstance()
        // The month argument is 1-based while Calendar months are 0-based, so month 3 becomes
        // index 2. The start is the first day of that month at 00:00:00.
        calendar.set(year, month-1, 1, 0, 0, 0)
        val dates = database.timelineDao().getData()
        val result = dates.filter {
            val date = try {
                // The language preference is read again for every entry and falls back to "en"
                // when unset.
                val language = PreferenceManager.getDefaultSharedPreferences(context)
                .getString("com.bibletag.util.RegionId", "en")
                // readAt must begin with a yyyy-MM-dd date. Otherwise ParseException yields null,
                // which excludes the entry.
                SimpleDateFormat("yyyy-MM-dd", Locale(language!!)).parse(it.readAt)
            } catch (e: ParseException){
                null
            }
            // Entries are kept only when strictly after the start, and entries whose readAt failed
            // to parse are dropped.
            date?.after(calendar.time) ?: false
        }
        return@withContext ReadingTimeLine(result)
    }

    suspend fun updateVerse(list: List<Verse>) = withContext(Dispatchers.IO){
        for (verse in list){
            // This issues one update per verse, and an empty list changes nothing.
            database.verseDao().setIsRead(verse.scriptureId, verse.clause, verse.verseNumber, verse.isRead)
        }
    }

    suspend fun getAllProgressInDB(): List<Progress> = withContext(Dispatchers.IO){
        getAllProgressInDbBlock(this@Repository)
    }

    suspend fun getGlobalData(): List<GlobalProgressModel> = withContext(Dispatchers.IO){
        return@withContext getGlobalDataBlock(this@Repository)
    }

    suspend fun addGlobalData(data: GlobalProgressModel): List<Long> = withContext(Dispatchers.IO){
        return@withContext database.globalDataDao().insert(data)
    }

    suspend fun calculateTestamentProgress(testamentId: Int): Double = withContext(Dispatchers.IO){
        return@withContext database.verseDao().calculateTestamentProgress(testamentId).toDecimal(2)
    }

    suspend fun getVerses(context: Context, scriptureId: Int, clauseId: Int): Model<Verse> = withContext(Dispatchers.IO){
        val versesFromDB = database.verseDao().getVerses(scriptureId, clauseId)
        val verseModel = Model(data = versesFromDB)
        PreferenceManager.getDefaultSharedPreferences(context).edit().apply {
            // The cache key includes both scriptureId and clauseId, so each clause keeps its own
            // JSON copy. The TypeToken keeps the generic Verse type for later deserialization.
            putString("com.bibletag.util.VersesModel" + scriptureId + ":" + clauseId, Gson().toJson(verseModel, object : TypeToken<Model<Verse>>() {}.type))
            // apply() writes asynchronously, so the cached JSON may not be stored yet when this
            // method returns.
            apply()
        }
        return@withContext verseModel
    }

    /**
     * Activates an account with the given activation code
     */
    suspend fun activateAccount(encodedEmail: String, activationCode: String): Response<AuthenticationModel>? = withContext(Dispatchers.IO){
        // This returns null when retrofitService is null and does not throw in that case.
        HHApi.retrofitService?.activateAccountAsync(encodedEmail, activationCode, "application/json")?.await()
    }

    /**
     * Calculates progress of a clause
     */
    suspend fun calculateClauseProgress(scriptureId: Int, clauseId: Int): Double = withContext(Dispatchers.IO){
        return@withContext database.clauseDao().calculateProgress(scriptureId, clauseId).toDecimal(2)
    }

}
