/*
 * Brings locally stored reading progress up to date with the server for a signed-in, non-guest
 * user who is online, working from whole scriptures down to clauses and then verses.
 * doInBackground asks prepopulateScripture for each testament (1 and 2), then compares the stored
 * scripture models with the local lists it returned. Where stored progress is ahead, it calls
 * prepopulateClause, which may in turn call prepopulateVerse. Each helper blocks its thread with
 * runBlocking, builds its own Repository, waits 3000 ms and calls itself again on HTTP 429, and
 * retries after a token refresh on HTTP 401. Afterwards the global progress row is recomputed,
 * saved and cached as JSON in default preferences.
 */
package com.quarinor.task

import android.content.Context
import android.os.AsyncTask
import androidx.preference.PreferenceManager
import com.quarinor.Repository
import com.quarinor.model.db.AppDatabase
import com.quarinor.model.response.success.Clause
import com.quarinor.model.response.success.Model
import com.quarinor.model.response.success.Scripture
import com.quarinor.model.response.success.Verse
import com.quarinor.util.AuthenticationUtil
import com.quarinor.util.PreferenceUtil
import com.quarinor.util.Status
import com.quarinor.util.capitalizeFully
import com.quarinor.util.isConnected
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import timber.log.Timber

/**
 * Runs its work on the AsyncTask background thread, so the blocking runBlocking calls here do not
 * hold up the caller, and it returns an empty string whatever happens.
 */
class PrepopulateUserDataTask: AsyncTask<Context, Any, Any>() {
    override fun doInBackground(vararg context: Context): Any {
        // Only the first Context is used, so execute must be given at least one; with none this
        // throws.
        val appContext: Context = context[0]
        val database = AppDatabase.getInstance(appContext)
        val repository = Repository(database)

        Timber.tag("PrepopulateUserTask").i("Start")

        val token = PreferenceManager.getDefaultSharedPreferences(appContext).getString("com.bibletag.util.token", null)
        val isGuest =
                PreferenceManager.getDefaultSharedPreferences(appContext).getInt("com.bibletag.util.IsGuest", 0)

        // Sync runs only when a token is stored, the guest flag is 0 and isConnected is true;
        // otherwise only the start and finish logs are written.
        if (token != null && isGuest == 0 && isConnected(appContext)) {
            runBlocking {
                val allScriptures: ArrayList<Scripture> = ArrayList()
                val allScripturesProgress: ArrayList<Scripture> = ArrayList()

                // allScriptures ends up holding the local scripture lists as they were before any
                // update, or lists from a retried call; a null result adds nothing for that
                // testament.
                val prepopulateScriptureOldTestamentResult = prepopulateScripture(token, 1, appContext)
                if (prepopulateScriptureOldTestamentResult != null) {
                    allScriptures.addAll(prepopulateScriptureOldTestamentResult)
                }

                val prepopulateScriptureNewTestamentResult = prepopulateScripture(token, 2, appContext)
                if (prepopulateScriptureNewTestamentResult != null) {
                    allScriptures.addAll(prepopulateScriptureNewTestamentResult)
                }

                // These models are the server lists that prepopulateScripture saved when it found
                // newer progress; a missing key gives a null string, which Gson turns into a null
                // model.
                val oldTestamentModel: Model<Scripture>? = Gson().fromJson(PreferenceManager.getDefaultSharedPreferences(appContext).getString("com.bibletag.util.OldScriptureModel", null), object : TypeToken<Model<Scripture>>() {}.type)
                if (oldTestamentModel != null) {
                    oldTestamentModel.data?.let { allScripturesProgress.addAll(it) }
                }
                val newTestamentModel: Model<Scripture>? = Gson().fromJson(PreferenceManager.getDefaultSharedPreferences(appContext).getString("com.bibletag.util.NewScriptureModel", null), object : TypeToken<Model<Scripture>>() {}.type)
                if (newTestamentModel != null) {
                    newTestamentModel.data?.let { allScripturesProgress.addAll(it) }
                }

                // zip pairs entries by index and stops at the shorter list, so 66 stored entries
                // against 39 local ones compare only the first 39.
                if (allScriptures.isNotEmpty() && allScripturesProgress.isNotEmpty()) {
                    allScripturesProgress.zip(allScriptures).forEach { (progress, scripture) ->
                        if (progress.progress > scripture.progress) {
                            // A book at 100.0 is skipped because prepopulateScripture has already
                            // set all of its clauses to 100.0 and re-cached their verses.
                            if (progress.progress != 100.0)
                                prepopulateClause(token, progress, appContext)
                        }
                    }
                }

                val listGlobal = repository.getGlobalData()
                // Assumes the global table holds at least one row; an empty list throws
                // IndexOutOfBoundsException, and nothing here catches it.
                val globalProgressModel = listGlobal[0]
                // These are recomputed only after all syncing, so they reflect the rows just
                // updated.
                globalProgressModel.oldTestamentProgress = repository.calculateTestamentProgress(1)
                globalProgressModel.newTestamentProgress = repository.calculateTestamentProgress(2)
                globalProgressModel.totalProgress = repository.calculateTotalProgress()
                repository.addGlobalData(globalProgressModel)
                val gson = Gson()
                val json: String? = gson.toJson(globalProgressModel)
                // The recomputed model is cached as JSON so that readers of preferences see the
                // same values as the database row.
                PreferenceManager.getDefaultSharedPreferences(appContext).edit().putString("com.bibletag.util.GlobalProgressModel", json).apply()
            }
        }
        Timber.tag("PrepopulateUserTask").i("Finish")
        return ""
    }

    /**
     * Gets the server's clause progress for one scripture and, when any clause is ahead of the
     * local copy, fetches its verses, writes the server clauses to the database, marks finished
     * clauses read and caches the clause model in preferences. It returns nothing, and failures
     * are only logged.
     */
    private fun prepopulateClause(token: String, scripture: Scripture, context: Context) {
        val database = AppDatabase.getInstance(context)
        val repository = Repository(database)
        runBlocking {
            try {
                val responseAsyncClause = repository.getClauses(token, scripture.id)
                if (responseAsyncClause != null && responseAsyncClause.isSuccessful) {
                    // A successful response with no body ends the call with no retry and no
                    // change.
                    val clauseModel = responseAsyncClause.body() ?: return@runBlocking
                    // The local clauses are read before any update so that the comparison below is
                    // made against the old values.
                    val listClause = repository.getClauses(scripture.id)
                    var hasNewerProgress = false
                    // Records whether any clause on the server is ahead of the local one,
                    // and verses are fetched for each such clause.
                    clauseModel.data.zip(listClause).forEach { (progress, clause) ->
                        if (progress.progress > clause.progress) {
                            hasNewerProgress = true
                            prepopulateVerse(token, progress, context)
                        }
                    }
                    // If no clause is ahead, the database and the cached clause model are left as
                    // they are.
                    if (!hasNewerProgress) return@runBlocking
                    //update whole clause if newer
                    if (clauseModel.data.isNotEmpty()) repository.updateClause(clauseModel.data)
                    // Every clause at 100.0 is marked read and has its verses re-cached.
                    clauseModel.data.filter { it.progress == 100.0 }.forEach {
                        repository.setIsReadPerClause(it.scriptureId, it.clause, true)
                        // The key joins scriptureId and clause with a colon, e.g. scripture 3,
                        // clause 7 gives the suffix "3:7".
                        PreferenceUtil().setData(context, "com.bibletag.util.VersesModel" + it.scriptureId + ":" + it.clause, Gson().toJson(repository.getVerses(context, it.scriptureId, it.clause), object: TypeToken<Model<Verse>>(){}.type))
                    }
                    //update clause model sharedpref
                    PreferenceManager.getDefaultSharedPreferences(context).edit()
                        .putString("com.bibletag.util.ClausesModel" + scripture.id, Gson().toJson(clauseModel, object : TypeToken<Model<Clause>>() {}.type))
                        .apply()
                    clauseModel.data.zip(listClause).forEach { (progress, clause) ->
                        if (progress.progress > clause.progress) {
                            if (progress.progress != 100.0)
                                prepopulateVerse(token, progress, context)
                        }
                    }
                } else if (responseAsyncClause != null && responseAsyncClause.raw().code == 429) {
                    // On HTTP 429 it waits 3 seconds and calls itself again with the same token
                    // and scripture.
                    delay(3000)
                    prepopulateClause(token, scripture, context)
                } else if (responseAsyncClause != null && responseAsyncClause.raw().code == 401) {
                    // The runBlocking scope is passed to refreshToken; only on Status.SUCCESS is
                    // the token read again from preferences and used to retry, so any other status
                    // ends the call quietly.
                    if(AuthenticationUtil().refreshToken(token, context, this, repository) == com.quarinor.util.Status.SUCCESS) {
                        PreferenceManager.getDefaultSharedPreferences(context)
                            .getString("com.bibletag.util.token", null)?.let { token ->
                                prepopulateClause(token, scripture, context)
                            }
                    }
                }
            } catch (e: Exception) {
                // Any exception, including one from the nested retries, is logged and swallowed,
                // so doInBackground carries on with the next scripture.
                Timber.tag("PrepopulateUserTask").e(e)
            }
        }
    }

    /**
     * Returns the local scripture list for the testament as read before any update, the result of
     * a retry, or null when the request fails in any other way. When the server is ahead it writes
     * the server list to the database and preferences, and it marks fully read books and their
     * clauses as finished.
     */
    private fun prepopulateScripture(token: String, testament: Int, context: Context): List<Scripture>? {
        val database = AppDatabase.getInstance(context)
        val repository = Repository(database)
        return runBlocking {
            // This is read before the try so that the exception path can still return the local
            // list.
            var listScripture: List<Scripture>? = repository.getScriptures(testament)
            try {
                val responseAsyncScripture = repository.getScriptures(token, testament)
                if (responseAsyncScripture != null && responseAsyncScripture.isSuccessful) {
                    // With no body, the local list is returned and nothing is written.
                    val scriptureModel = responseAsyncScripture.body() ?: return@runBlocking listScripture
                    var hasNewerProgress = false
                    // Only paired entries are title-cased and compared, so with an empty local
                    // list nothing counts as newer and nothing is saved.
                    scriptureModel.data.zip(listScripture.orEmpty()).forEach { (progress, scripture) ->
                        //need to set to title case
                        progress.scripture = progress.scripture.capitalizeFully()
                        if (progress.progress > scripture.progress) {
                            hasNewerProgress = true
                        }
                    }
                    // When nothing is ahead, the saved model under the testament key is left
                    // unchanged, so doInBackground compares against whatever was stored before.
                    if (hasNewerProgress) {
                        //if have found a newer update then update full collection to db
                        if (scriptureModel.data.isNotEmpty()) repository.updateScripture(scriptureModel.data)

                        //if newer whole book then update all child elements as well
                        scriptureModel.data.forEach {
                            if (it.progress == 100.0) {
                                // A book at 100.0 is marked read, and each of its clauses is set
                                // to 100.0 with its verse cache rebuilt, so these cascade steps
                                // need no clause or verse requests.
                                repository.setIsReadPerScripture(it.id, true)
                                repository.getClauses(it.id).forEach { clause ->
                                    repository.updateClauseProgress(clause.scriptureId, clause.clause, 100.0)
                                    PreferenceUtil().setData(context, "com.bibletag.util.VersesModel" + clause.scriptureId + ":" + clause.clause, Gson().toJson(repository.getVerses(context, clause.scriptureId, clause.clause), object : TypeToken<Model<Verse>>() {}.type))
                                }
                                // The clause cache is rebuilt from the database after the clause
                                // updates above, so it holds the 100.0 values.
                                PreferenceUtil().setData(context, "com.bibletag.util.ClausesModel" + it.id, Gson().toJson(Model(repository.getClauses(it.id)), object : TypeToken<Model<Clause>>() {}.type))
                            }
                        }

                        // Testament 1 selects the old-scripture key and any other value selects
                        // the new one.
                        PreferenceManager.getDefaultSharedPreferences(context).edit()
                            .putString(if(testament == 1) "com.bibletag.util.OldScriptureModel" else "com.bibletag.util.NewScriptureModel",
                                Gson().toJson(scriptureModel, object : TypeToken<Model<Scripture>>() {}.type)
                            ).apply()
                    }
                } else if (responseAsyncScripture != null && responseAsyncScripture.raw().code == 429) {
                    delay(3000)
                    // The retried call's result replaces the local list as this call's return
                    // value.
                    listScripture = prepopulateScripture(token, testament, context)
                } else if (responseAsyncScripture != null && responseAsyncScripture.raw().code == 401) {
                    if(AuthenticationUtil().refreshToken(token, context, this, repository) == com.quarinor.util.Status.SUCCESS) {
                        listScripture = PreferenceManager.getDefaultSharedPreferences(context)
                            .getString("com.bibletag.util.token", null)?.let {token ->
                                prepopulateScripture(token, testament, context)
                            }
                    } else {
                        // A refresh that does not succeed gives null, so doInBackground adds
                        // nothing for this testament.
                        listScripture = null
                    }
                } else {
                    listScripture = null
                }
            } catch (e: Exception) {
                Timber.tag("PrepopulateUserTask").e(e)
                // An exception returns the list read at the start, not null.
                return@runBlocking listScripture
            }
            listScripture
        }
    }

    /**
     * Replaces the local verses of one clause with the server's when the server has more verses
     * marked read, and caches them under the clause's verse key. It uses the same 429 and 401
     * handling as the other helpers.
     */
    private fun prepopulateVerse(token: String, clause: Clause, context: Context) {
        val database = AppDatabase.getInstance(context)
        val repository = Repository(database)
        runBlocking {
            try {
                val responseAsyncVerse = repository.getVerses(token, clause.scriptureId, clause.clause)
                if (responseAsyncVerse != null && responseAsyncVerse.isSuccessful) {
                    val verseModel = responseAsyncVerse.body() ?: return@runBlocking
                    val tempVerseModel = repository.getVerses(context, clause.scriptureId, clause.clause)
                    // Only counts of read verses are compared, e.g. 5 read on the server against 3
                    // locally triggers the update, while equal counts write nothing.
                    if (verseModel.data.filter { it.isRead }.size > tempVerseModel.data.filter { it.isRead }.size) {
                        //update whole verse if newer
                        if (verseModel.data.isNotEmpty()) repository.updateVerse(verseModel.data)
                        //update verse model sharedpref
                        PreferenceManager.getDefaultSharedPreferences(context).edit()
                            .putString("com.bibletag.util.VersesModel" + clause.scriptureId + ":" + clause.clause, Gson().toJson(verseModel, object : TypeToken<Model<Verse>>() {}.type))
                            .apply()
                    }
                } else if (responseAsyncVerse != null && responseAsyncVerse.raw().code == 429) {
                    // On HTTP 429 it waits 3 seconds and requests the same clause again.
                    delay(3000)
                    prepopulateVerse(token, clause, context)
                } else if (responseAsyncVerse != null && responseAsyncVerse.raw().code == 401) {
                    // On a successful refresh the token is read again from preferences and the
                    // request is retried; any other status ends the call.
                    if(AuthenticationUtil().refreshToken(token, context, this, repository) == com.quarinor.util.Status.SUCCESS) {
                        PreferenceManager.getDefaultSharedPreferences(context)
                            .getString("com.bibletag.util.token", null)?.let { token ->
                                prepopulateVerse(token, clause, context)
                            }
                    }
                }
            } catch (e: Exception) {
                // Errors are logged and swallowed, so the calling clause loop keeps going.
                Timber.tag("PrepopulateUserTask").e(e)
            }
        }
    }
}
