/*
 * Serves as the single access point over the local database's DAOs, two SharedPreferences caches
 * and the HHApi Retrofit service. Local reads and writes go to scripture, clause, verse, progress,
 * timeline and global-data DAOs, and most of them run inside withContext(Dispatchers.IO). Remote
 * calls come back as nullable Retrofit Responses, and they are null when HHApi.retrofitService is
 * null. Many members hand the work to package-level functions or to *Coroutine helper objects, and
 * several of these receive this repository so they can reach the same database.
 * getDatabaseScriptures and getVerses(context, …) also serialize their result to JSON in
 * preferences alongside the database read.
 */
package com.quarinor

import com.quarinor.model.db.AppDatabase
import com.quarinor.model.request.Progress
import com.quarinor.model.request.SendProgressModel
import com.quarinor.model.response.success.AuthenticationModel
import com.quarinor.model.response.success.Clause
import com.quarinor.model.response.success.GlobalProgressModel
import com.quarinor.model.response.success.LatestLogsModel
import com.quarinor.model.response.success.MergedAuthenticationModel
import com.quarinor.model.response.success.Model
import com.quarinor.model.response.success.ReadingTimeLine
import com.quarinor.model.response.success.ResponseFromBackend
import com.quarinor.model.response.success.Scripture
import com.quarinor.model.response.success.StatusResponse
import com.quarinor.model.response.success.Verse
import com.quarinor.network.HHApi
import com.quarinor.util.toDecimal
import android.content.Context
import androidx.core.content.edit
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import retrofit2.Response
import androidx.preference.PreferenceManager
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Every method that touches the database switches to Dispatchers.IO, so callers may invoke them
 * from the main thread.
 */
class Repository(val database: AppDatabase) {
    suspend fun cancelAllRequest() {
    }

    /**
     * Loads one testament's scriptures, wraps them in a Model and stores a JSON copy before
     * returning the same model. It runs on the caller's coroutine context because it has no
     * withContext wrapper. The preferences file depends on the testament: id 1 selects the Old
     * file, and every other id, including 0 or 3, selects the New file.
     */
    suspend fun getDatabaseScriptures(
        testamentId: Int,
        context: Context
    ): Model<Scripture> {
        val models = database.scriptureDao().getScriptures(testamentId)
        val model = Model(models)

        // save result locally
        context.getSharedPreferences(
            if (testamentId == 1) "com.bibletag.util.OldScriptureModel"
            else "com.bibletag.util.NewScriptureModel",
            Context.MODE_PRIVATE
        ).edit {
            // The anonymous TypeToken keeps the generic Model<Scripture> type for Gson. The
            // core-ktx edit block applies the change asynchronously by default.
            putString(
                "data",
                Gson().toJson(
                    model,
                    object : TypeToken<Model<Scripture>>() {}.type
                )
            )
        }

        return model
    }

    suspend fun calculateScriptureProgress(scriptureId: Int): Double {
        // Like calculateTotalProgress below, this passes the DAO result through toDecimal(2) on
        // the caller's context without switching to IO.
        return database.scriptureDao().calculateProgress(scriptureId).toDecimal(2)
    }

    suspend fun calculateTotalProgress(): Double {
        return database.verseDao().calculateTotalProgress().toDecimal(2)
    }

    /**
     * This network overload of getClauses differs from the local one by its token parameter. It
     * prefixes the token with "Bearer ", and it returns null when retrofitService is null instead
     * of throwing.
     */
    suspend fun getClauses(token: String, scriptureId: Int): Response<Model<Clause>>? {
        return HHApi.retrofitService?.getClausesAsync(
            token = "Bearer $token",
            scriptureId = scriptureId,
            accept = "application/json"
        )
            ?.await()
    }

    suspend fun changeEmail(token: String, email: String): Response<StatusResponse>? {
        return HHApi.retrofitService?.changeEmailAsync(
            token = "Bearer $token",
            email = email,
            accept = "application/json"
        )
            ?.await()
    }

    suspend fun changePassword(
        token: String,
        oldPassword: String,
        newPassword: String,
        newPasswordConfirmation: String
    ): Response<StatusResponse>? {
        return HHApi.retrofitService?.changePasswordAsync(
            token = "Bearer $token",
            oldPassword = oldPassword,
            newPassword = newPassword,
            newPasswordConfirmation = newPasswordConfirmation,
            accept = "application/json"
        )
            ?.await()
    }


    /**
     * Gets clauses of a scripture
     */
    suspend fun getClauses(scriptureId: Int): List<Clause> = withContext(Dispatchers.IO){
        database.clauseDao().getClauses(scriptureId)
    }

    /**
     * Updates clauses
     */
    suspend fun updateClause(list: List<Clause>) = withContext(Dispatchers.IO){
        database.clauseDao().updateClauseProgress(list)
    }

    /**
     * Updates scriptures
     */
    suspend fun updateScripture(list: List<Scripture>) = withContext(Dispatchers.IO){
        database.scriptureDao().updateAll(list)
    }

    /**
     * Inserts progress into the database
     */
    suspend fun addProgressToDB(p: Progress): List<Long> = withContext(Dispatchers.IO){
        // Returns whatever list of Long values the DAO's insertRedundant gives back for the single
        // progress entry.
        return@withContext database.progressDao().insertRedundant(p)
    }

    /**
     * Updates [database]
     */
    suspend fun setIsReadPerScripture(scriptureId: Int, isRead: Boolean) = withContext(Dispatchers.IO){
        // Hands the whole per-scripture update to SetIsReadPerScriptureCoroutine and gives it this
        // repository for database access.
        SetIsReadPerScriptureCoroutine(this@Repository, scriptureId, isRead).execute()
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
        database.scriptureDao().updateScriptureProgress(scriptureId, progress)
    }

    /**
     * This overload addresses one clause by scripture and clause id. updateClause instead writes a
     * whole list of Clause objects.
     */
    suspend fun updateClauseProgress(scriptureId: Int, clauseId: Int, progress: Double) = withContext(Dispatchers.IO){
        database.clauseDao().updateClauseProgress(scriptureId, clauseId, progress)
    }

    /**
     * Gets reading time line data read after the start of the given month
     */
    suspend fun getReadingTimeLine(year: Int, month: Int, context: Context): ReadingTimeLine = withContext(Dispatchers.IO){
        val calendar = Calendar.getInstance()
        // The month argument is 1-based while Calendar months are 0-based, so month 3 becomes
        // index 2. The start is the first day of that month at 00:00:00.000.
        calendar.set(year, month-1, 1, 0, 0, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        // Loads every stored timeline entry and filters them in memory, so the cost grows with the
        // size of the table.
        val dates = database.timelineDao().getData()
        // The filter has no upper bound, so entries from months after the requested one are kept
        // as well.
        val result = dates.filter {
            val date = try {
                // The language preference is read again for each entry. If the stored value is
                // null, the !! throws instead of falling back to "en".
                val language = PreferenceManager.getDefaultSharedPreferences(context)
                .getString("com.bibletag.util.RegionId", "en")
                // Only a ParseException is turned into null. Any other exception thrown by parse
                // leaves the coroutine.
                SimpleDateFormat("yyyy-MM-dd", Locale(language!!)).parse(it.readAt)
            } catch (e: ParseException){
                null
            }
            // Entries are kept from the start on, and entries whose readAt failed to parse are
            // dropped.
            date?.before(calendar.time) == false
        }
        return@withContext ReadingTimeLine(result)
    }

    suspend fun updateVerse(list: List<Verse>) = withContext(Dispatchers.IO){
        // Issues one DAO call per verse, keyed by scripture, clause and verse number. An empty
        // list does nothing.
        for (verse in list){
            database.verseDao().setIsRead(verse.scriptureId, verse.clause, verse.verseNumber, verse.isRead)
        }
    }

    suspend fun getAllProgressInDB(): List<Progress> = withContext(Dispatchers.IO){
        // Returns all stored progress rows.
        database.progressDao().getAll()
    }

    suspend fun getGlobalData(): List<GlobalProgressModel> = withContext(Dispatchers.IO){
        return@withContext database.globalDataDao().getData()
    }

    suspend fun addGlobalData(data: GlobalProgressModel): List<Long> = withContext(Dispatchers.IO){
        return@withContext database.globalDataDao().insert(data)
    }

    /**
     * Runs the testament aggregate on IO and passes it through toDecimal(2), in the same way as
     * the other progress calculations.
     */
    suspend fun calculateTestamentProgress(testamentId: Int): Double = withContext(Dispatchers.IO){
        return@withContext database.verseDao().calculateTestamentProgress(testamentId).toDecimal(2)
    }

    /**
     * Reads verses locally and caches their JSON in the default preferences. The key joins the
     * prefix, the scripture id, a colon and the clause id, so scripture 5 and clause 3 give
     * "com.bibletag.util.VersesModel5:3".
     */
    suspend fun getVerses(context: Context, scriptureId: Int, clauseId: Int): Model<Verse> = withContext(Dispatchers.IO){
        val versesFromDB = database.verseDao().getVerses(scriptureId, clauseId)
        val verseModel = Model(data = versesFromDB)
        PreferenceManager.getDefaultSharedPreferences(context).edit().apply {
            putString("com.bibletag.util.VersesModel" + scriptureId + ":" + clauseId, Gson().toJson(verseModel, object : TypeToken<Model<Verse>>() {}.type))
            apply()
        }
        return@withContext verseModel
    }

    /**
     * Activates an account with the given activation code
     */
    suspend fun activateAccount(encodedEmail: String, activationCode: String): Response<AuthenticationModel>? = withContext(Dispatchers.IO){
        // Unlike the token-based calls, this passes no Bearer header, only the encoded email, the
        // code and the accept type.
        HHApi.retrofitService?.activateAccountAsync(encodedEmail, activationCode, "application/json")?.await()
    }

    /**
     * Calculates progress of a clause
     */
    suspend fun calculateClauseProgress(scriptureId: Int, clauseId: Int): Double = withContext(Dispatchers.IO){
        return@withContext database.clauseDao().calculateProgress(scriptureId, clauseId).toDecimal(2)
    }

    /**
     * The fully qualified name points this call at the package-level refreshToken in
     * model.request, not at this member.
     */
    suspend fun refreshToken(token: String): Response<AuthenticationModel>? = com.quarinor.model.request.refreshToken(token)

    /**
     * Delegates to an UpdateLanguageCoroutine built from the token and the two language values.
     */
    suspend fun updateLanguage(token: String, langApps: String, langContent: String): Response<StatusResponse>? =
        UpdateLanguageCoroutine(token, langApps, langContent).execute()

    /**
     * loadScriptures receives this repository so it can read through the same database.
     */
    suspend fun getScriptures(testamentId: Int): List<Scripture> = loadScriptures(this, testamentId)

    /**
     * This network overload is chosen by its token argument and forwards to fetchScriptures.
     */
    suspend fun getScriptures(token: String, testamentId: Int): Response<Model<Scripture>>? = fetchScriptures(token, testamentId)

    suspend fun getVerses(token: String, scriptureId: Int, clauseId: Int): Response<Model<Verse>>? =
        fetchVerses(token, scriptureId, clauseId)

    suspend fun getHomeData(token: String): Response<GlobalProgressModel>? = fetchHomeData(token)

    suspend fun getTimeLine(token: String, year: Int, month: Int): Response<ReadingTimeLine>? = fetchTimeLine(token, year, month)

    /**
     * Runs on IO and forwards to the package-level insertReadingTimeLine with this repository and
     * the data.
     */
    suspend fun insertReadingTimeLine(data: List<ReadingTimeLine.Data>) = withContext(Dispatchers.IO) {
        com.quarinor.insertReadingTimeLine(this@Repository, data)
    }

    suspend fun logout(token: String): Response<StatusResponse>? = com.quarinor.model.request.logout(token)

    suspend fun resetProgress(token: String): Response<ResponseFromBackend>? = com.quarinor.model.request.resetProgress(token)

    suspend fun sendProgressModel(token: String, model: SendProgressModel): Response<ResponseFromBackend>? =
        com.quarinor.model.request.sendProgressModel(token, model)

    /**
     * Removal is delegated to model.request.removeProgress with this repository, so it uses the
     * same database.
     */
    suspend fun removeProgress(id: Int) = withContext(Dispatchers.IO) {
        com.quarinor.model.request.removeProgress(this@Repository, id)
    }

    /**
     * Passes the verse range bounds unchanged to SetIsReadPerVerseCoroutine, which runs on IO.
     */
    suspend fun setIsReadPerVerse(scriptureId: Int, clauseId: Int, verseStart: Int, verseEnd: Int, isRead: Boolean) =
        withContext(Dispatchers.IO) {
            SetIsReadPerVerseCoroutine(this@Repository, scriptureId, clauseId, verseStart, verseEnd, isRead).execute()
        }

    suspend fun getLatestLog(token: String): Response<LatestLogsModel>? = fetchLatestLog(token)

    /**
     * The login delegation targets com.quarinor.login, while the other auth calls target
     * com.quarinor.model.request.
     */
    suspend fun login(email: String, password: String): Response<AuthenticationModel>? = com.quarinor.login(email, password)

    /**
     * Forwards the token together with the credentials to loginFromGuest, which returns a
     * MergedAuthenticationModel response.
     */
    suspend fun loginFromGuest(token: String, email: String, password: String): Response<MergedAuthenticationModel>? =
        com.quarinor.model.request.loginFromGuest(token, email, password)

    /**
     * The token may be null here, and it is forwarded to register as is.
     */
    suspend fun register(
        token: String?,
        username: String,
        email: String,
        password: String,
        passwordConfirmation: String
    ): Response<StatusResponse>? = com.quarinor.model.request.register(token, username, email, password, passwordConfirmation)

    suspend fun resendActivationCode(encodedEmail: String): Response<StatusResponse>? = com.quarinor.model.request.resendActivationCode(encodedEmail)

    suspend fun sendResetCode(email: String): Response<StatusResponse>? = com.quarinor.model.request.sendResetCode(email)

    /**
     * Each profile update from here to the end builds its own *Coroutine object and awaits
     * execute() with no withContext wrapper, so dispatching is left to those helpers.
     */
    suspend fun updateFullName(token: String, fullName: String) = UpdateFullNameCoroutine(token, fullName).execute()

    suspend fun updateBirthDate(token: String, birthday: String) = UpdateBirthDateCoroutine(token, birthday).execute()

    suspend fun updateGender(token: String, gender: Int) = UpdateGenderCoroutine(token, gender).execute()

    suspend fun updateNation(token: String, nationality: String) = UpdateNationCoroutine(token, nationality).execute()

    suspend fun updateNickname(token: String, username: String) = UpdateNicknameCoroutine(token, username).execute()
}
