/*
 * Keeps reading progress, profile and account state in step across three places: the backend, the
 * Room database behind Repository, and JSON caches in the default shared preferences. Results are
 * published through paired LiveData fields. Most public methods launch on coroutineScope, check
 * the connection, the static isResetProgressSuccess flag, the stored token and the guest flag,
 * then call the repository and map the response through handleResponse into status. On a 401 most
 * of them refresh the token and run themselves again. The fetch methods apply server data only
 * when it shows more progress than the local copy. Progress that cannot be sent is queued in the
 * database and later flushed by isSaveProgressQueuedTask.
 */
package com.quarinor.viewmodel

import android.app.Application
import android.content.Context
import android.os.AsyncTask
import androidx.core.content.edit
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.preference.PreferenceManager
import com.quarinor.R
import com.quarinor.Repository
import com.quarinor.updateReadingTimeLine
import com.quarinor.uploadProfile
import com.quarinor.model.db.AppDatabase
import com.quarinor.model.request.SendProgressModel
import com.quarinor.model.request.asDatabaseModel
import com.quarinor.model.request.asRequestModel
import com.quarinor.model.response.success.AuthenticationModel
import com.quarinor.model.response.success.Clause
import com.quarinor.model.response.success.GlobalProgressModel
import com.quarinor.model.response.success.LatestLogsModel
import com.quarinor.model.response.success.Model
import com.quarinor.model.response.success.ReadingTimeLine
import com.quarinor.model.response.success.ResponseFromBackend
import com.quarinor.model.response.success.Scripture
import com.quarinor.model.response.success.StatusResponse
import com.quarinor.model.response.success.Verse
import com.quarinor.util.AuthenticationUtil
import com.quarinor.util.PreferenceUtil
import com.quarinor.util.Status
import com.quarinor.util.Util
import com.quarinor.util.capitalizeFully
import com.quarinor.util.isConnected
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.File
import java.util.LinkedList
import java.util.Queue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import retrofit2.Response
import timber.log.Timber

/**
 * The Application passed in serves the database instance, the default preferences, string
 * resources and connection checks throughout the class.
 */
class ScriptureViewModel(val app: Application) : AndroidViewModel(app) {

    /**
     * Parent job of coroutineScope; onCleared cancels it, which cancels every coroutine still
     * running on coroutineScope. Work launched on viewModelScope in setIsRead is not tied to this
     * job.
     */
    val viewModelJob = Job()
    /**
     * Coroutines start on the Main dispatcher, so LiveData is set directly through value; only the
     * blocks wrapped in withContext(Dispatchers.IO) leave the main thread.
     */
    val coroutineScope = CoroutineScope(Dispatchers.Main + viewModelJob)
    /**
     * Repository serves two kinds of overload: those taking a token call the backend, and those
     * without one, such as getClauses(scriptureId), read the database.
     */
    private val database = AppDatabase.getInstance(app)
    private val repository =
        Repository(database)


    /**
     * Holds the body of login or loginAsGuest; clearValue sets it back to null.
     */
    private val _auth = MutableLiveData<AuthenticationModel>()
    val auth: LiveData<AuthenticationModel>
        get() = _auth

    private val _home = MutableLiveData<GlobalProgressModel>()
    val home: LiveData<GlobalProgressModel>
        get() = _home

    /**
     * Carries user-facing messages, such as the "progress saved" and "progress reset" strings.
     */
    private val _response = MutableLiveData<ResponseFromBackend>()
    val response: LiveData<ResponseFromBackend>
        get() = _response

    /**
     * Body of the profile, email, password, upload and logout calls; null after clearValue or when
     * a call returned no body.
     */
    private val _result = MutableLiveData<StatusResponse?>()
    val result: LiveData<StatusResponse?>
        get() = _result

    /**
     * Testament 1 list, set by getScriptures only when the backend reports more progress than the
     * database.
     */
    private val _oldScriptures = MutableLiveData<Model<Scripture>>()
    val oldScripture: LiveData<Model<Scripture>>
        get() = _oldScriptures

    /**
     * List for any testament id other than 1, set under the same rule as oldScripture.
     */
    private val _newScriptures = MutableLiveData<Model<Scripture>>()
    val newScripture: LiveData<Model<Scripture>>
        get() = _newScriptures

    /**
     * Set twice by getClauses when the server is ahead, first with the server body and then with
     * the stored list, which replaces it.
     */
    private val _clauses = MutableLiveData<Model<Clause>>()
    val clause: LiveData<Model<Clause>>
        get() = _clauses

    /**
     * Ends each getVerses call holding the stored verses, even when the server body was published
     * first.
     */
    private val _verses = MutableLiveData<Model<Verse>>()
    val verse: LiveData<Model<Verse>> get() = _verses

    private val _latestLogs = MutableLiveData<LatestLogsModel>()
    val latestLogs: LiveData<LatestLogsModel> get() = _latestLogs

    /**
     * General request state: LOADING at the start of a call, then NOT_CONNECTED, FAILED or a value
     * from handleResponse.
     */
    private val _status = MutableLiveData<Status?>()
    val status: LiveData<Status?> get() = _status

    /**
     * Written only by sendProgress, so progress saves are reported apart from _status while other
     * requests run.
     */
    private val _progressStatus = MutableLiveData<Status?>()
    val progressStatus: LiveData<Status?> get() = _progressStatus

    private val _timeline = MutableLiveData<ReadingTimeLine?>()
    val timeline: LiveData<ReadingTimeLine?> get() = _timeline

    /**
     * Companion fields are static, so every instance shares them. isLanguageNotSaved becomes true
     * when a language change could not be sent, and false after any successful profile update.
     */
    companion object {
        var isLanguageNotSaved: Boolean? = null
        /**
         * Null until resetProgress runs. It becomes false after an offline attempt, a missing
         * token, an exception or an unsuccessful reset. While it is false, most methods report
         * NOT_CONNECTED without calling the backend, and sendProgress queues progress in the
         * database. Only a later resetProgress response changes it again.
         */
        var isResetProgressSuccess: Boolean? = null
    }

    /**
     * Counts flush requests. isSaveProgressQueuedTask raises it whenever queued progress exists
     * and sends only when it reaches 1. sendProgress sets it back to 0 once a successful queued
     * send leaves the database empty. resetProgress waits until it is 0 or below.
     */
    var sendOfflineProgress = 0


    // Builds the multipart "file" form part for an upload.
    private fun createUploadRequest(fileName: String, file: File, mimeType: String): MultipartBody.Part {
        // toMediaTypeOrNull yields null for a string it cannot parse; the body then carries no
        // content type.
        val requestBody = file.asRequestBody(mimeType.toMediaTypeOrNull())
        return MultipartBody.Part.createFormData("file", fileName, requestBody)
    }

    /**
     * Fire-and-forget: callers such as getHomeData, sendProgress and resetProgress go on without
     * waiting for the queued progress to be sent.
     */
    private fun isSaveProgressQueued() {
        coroutineScope.launch {
            isSaveProgressQueuedTask()
        }
    }

    /**
     * status is passed on as refreshData, which forces the stored log queue to be rebuilt even
     * when no server log matches it.
     */
    fun getLatestLog(context: Context, status: Boolean = false) {
        coroutineScope.launch {
            getLatestLogTask(context, status)
        }
    }

    /**
     * Maps a Retrofit response to a Status. An unsuccessful response below 500 is split by code:
     * 422 gives FORBIDDEN_ENTITY, 429 gives TOO_MANY_REQUEST, 401 gives UNAUTHENTICATED, and for
     * example 404 gives REQUEST_ERROR. A code of 500 or above, or a failure without an error body,
     * gives INTERNAL_SERVER_ERROR. A null response gives FAILED.
     */
    private fun Response<*>?.handleResponse(
        responseClass: Class<*>? = null,
    ): Status {
        return if (this != null && !isSuccessful) {
            errorBody()?.let {
                val code = this.code()
                if (code < 500) {
                     when (code) {
                        422 -> Status.FORBIDDEN_ENTITY
                        429 -> Status.TOO_MANY_REQUEST
                        401 -> Status.UNAUTHENTICATED
                        else -> Status.REQUEST_ERROR
                    }
                } else Status.INTERNAL_SERVER_ERROR
            } ?: Status.INTERNAL_SERVER_ERROR
        } else if (this != null && isSuccessful) {
            // Any successful response, from whichever endpoint, records the current time in
            // milliseconds as the last sync time.
            val currentTime = System.currentTimeMillis()
            val editor = PreferenceManager.getDefaultSharedPreferences(app).edit()
            editor.putLong("com.bibletag.util.Last.Sync", currentTime)
            editor.apply()
            Status.SUCCESS
        } else Status.FAILED
    }

    /**
     * Plain-function form of the extension, so callers can write handleResponse(resp) on a
     * nullable response.
     */
    private fun handleResponse(response: Response<*>?): Status = response.handleResponse()

    /**
     * Each failed precondition sets NOT_CONNECTED and stops: no connection, a failed reset, no
     * stored token, or a non-zero guest flag.
     */
    fun changeEmail(context: Context, email: String) {
        coroutineScope.launch {
            try {
                _status.value = Status.LOADING
                if (!isConnected(app) || isResetProgressSuccess == false) {
                    _status.value = Status.NOT_CONNECTED
                    return@launch
                }

                // getDefaultSharedPreferences names its file after the package, so reading through
                // context here and through app below reaches the same preferences.
                val token = PreferenceManager.getDefaultSharedPreferences(context)
                    .getString("com.bibletag.util.token", null) ?: run {
                    _status.value = Status.NOT_CONNECTED
                    return@launch
                }

                val preferences = PreferenceManager.getDefaultSharedPreferences(app)
                if (preferences.getInt("com.bibletag.util.IsGuest", 0) != 0) {
                    _status.value = Status.NOT_CONNECTED
                    return@launch
                }

                val response = repository.changeEmail(
                    token,
                    email
                )
                // Status is published before the retry decision, so observers see the error status
                // first and then LOADING again from a retried call.
                _status.value = response.handleResponse()

                // On 401 the token is refreshed, and only a SUCCESS result reruns the whole method
                // in a new coroutine. This coroutine does not wait for it and goes on to publish
                // the current body below.
                if (response?.code() == 401) {
                    if (AuthenticationUtil().refreshToken(
                            token,
                            context,
                            coroutineScope,
                            repository
                        ) == Status.SUCCESS
                    ) changeEmail(context, email)
                } else if (response?.message() == "The token has been blacklisted") {
                    // A response whose HTTP message equals the blacklist text is repeated at once,
                    // without refreshing the token.
                    changeEmail(context, email)
                }

                // Null when the call failed or returned no body.
                _result.value = response?.body()
            } catch (e: Exception) {
                Timber.tag("changeEmail").e(e)
                _status.value = Status.FAILED
            }
        }
    }

    /**
     * Follows the same checks and retry rules as changeEmail; all three password fields go to the
     * repository unchanged.
     */
    fun changePassword(
        context: Context,
        oldPassword: String,
        newPassword: String,
        newPasswordConfirmation: String
    ) {
        coroutineScope.launch {
            try {
                _status.value = Status.LOADING
                if (!isConnected(app) || isResetProgressSuccess == false) {
                    _status.value = Status.NOT_CONNECTED
                    return@launch
                }

                val token = PreferenceManager.getDefaultSharedPreferences(context)
                    .getString("com.bibletag.util.token", null) ?: run {
                    _status.value = Status.NOT_CONNECTED
                    return@launch
                }

                val preferences = PreferenceManager.getDefaultSharedPreferences(app)
                if (preferences.getInt("com.bibletag.util.IsGuest", 0) != 0) {
                    _status.value = Status.NOT_CONNECTED
                    return@launch
                }

                val response = repository.changePassword(
                    token, oldPassword, newPassword,
                    newPasswordConfirmation
                )
                _status.value = response.handleResponse()

                if (response?.code() == 401) {
                    if (AuthenticationUtil().refreshToken(
                            token,
                            context,
                            coroutineScope,
                            repository
                        ) == Status.SUCCESS
                    ) changePassword(context, oldPassword, newPassword, newPasswordConfirmation)
                } else if (response?.message() == "The token has been blacklisted") {
                    changePassword(context, oldPassword, newPassword, newPasswordConfirmation)
                }

                _result.value = response?.body()
            } catch (e: Exception) {
                Timber.tag("changePassword").e(e)
                _status.value = Status.FAILED
            }
        }
    }

    /**
     * Marks the sent progress as read in the database and recomputes scripture, clause, testament
     * and total progress. It then refreshes every preference cache that mirrors those rows and
     * publishes the home model. It runs on viewModelScope, so sendProgress continues without
     * waiting for it.
     */
    fun setIsRead(sendProgressModel: SendProgressModel){
        viewModelScope.launch {
            for (scripture in sendProgressModel.scriptures) {
                // A scripture sent with no clauses counts as fully read: the scripture and every
                // clause stored for it are set to 100.
                if (scripture.clauses.isEmpty()) {
                    repository.setIsReadPerScripture(scripture.id, true)
                    repository.updateScriptureProgress(scripture.id, 100.0)
                    repository.getClauses(scripture.id).forEach {
                        repository.updateClauseProgress(scripture.id, it.clause, 100.0)
                    }
                }
                else {
                    for (clause in scripture.clauses) {
                        // A clause sent with no verses counts as fully read, and the scripture's
                        // progress is then recomputed from its clauses.
                        if (clause.verses.isEmpty()) {
                            repository.setIsReadPerClause(scripture.id, clause.id, true)
                            repository.updateClauseProgress(scripture.id, clause.id, 100.0)
                            val clausesProgress = withContext(Dispatchers.IO) {
                                repository.calculateScriptureProgress(scripture.id)
                            }
                            repository.updateScriptureProgress(scripture.id, clausesProgress)
                        }
                        else {
                            // Only the first and last entries are passed on, as min and max. For
                            // entries 3, 5, 9 the repository receives 3 and 9.
                            val min = clause.verses.first().toInt()
                            val max = clause.verses.last().toInt()

                            withContext(Dispatchers.IO) {
                                repository.setIsReadPerVerse(
                                    scripture.id,
                                    clause.id,
                                    min,
                                    max,
                                    true
                                )
                            }

                            val scriptureProgress = withContext(Dispatchers.IO) {
                                repository.calculateScriptureProgress(scripture.id)
                            }

                            repository.updateScriptureProgress(scripture.id, scriptureProgress)

                            val clauseProgress = withContext(Dispatchers.IO) {
                                repository.calculateClauseProgress(scripture.id, clause.id)
                            }

                            repository.updateClauseProgress(scripture.id, clause.id, clauseProgress)
                        }

                        // Cache the verses of this clause in the preferences
                        // Scripture id and clause id are joined with a colon so each clause gets
                        // its own entry.
                        val versesKey = "com.bibletag.util.VersesModel" + "${scripture.id}:${clause.id}"
                        // Verses are read back after the updates above, so the cache holds the new
                        // isRead flags. This runs for every clause in the request, whichever
                        // branch it took.
                        val versesJson = Gson().toJson(
                            repository.getVerses(
                                app,
                                scripture.id,
                                clause.id
                            ),
                            object : TypeToken<Model<Verse>>() {}.type
                        )
                        PreferenceUtil().setData(app, versesKey, versesJson)
                    }
                }

                // The clause list is cached per scripture in both branches, including a scripture
                // sent with no clauses, so the cache carries the 100 values just stored.
                val clausesKey = "com.bibletag.util.ClausesModel" + scripture.id
                val clausesJson = Gson().toJson(
                    Model(repository.getClauses(scripture.id)),
                    object : TypeToken<Model<Clause>>() {}.type
                )
                PreferenceUtil().setData(app, clausesKey, clausesJson)
            }

            // Both testament lists (ids 1 and 2) are read again from the database and written
            // under the same keys that getScripture's caches use.
            val oldJson = Gson().toJson(
                withContext(Dispatchers.IO) {
                    repository.getDatabaseScriptures(1, app)
                },
                object : TypeToken<Model<Scripture>>() {}.type
            )
            PreferenceUtil().setData(app, "com.bibletag.util.OldScriptureModel", oldJson)

            val newJson = Gson().toJson(
                withContext(Dispatchers.IO) {
                    repository.getDatabaseScriptures(2, app)
                },
                object : TypeToken<Model<Scripture>>() {}.type
            )
            PreferenceUtil().setData(app, "com.bibletag.util.NewScriptureModel", newJson)

            val globalData = repository.getGlobalData()
            // Needs at least one stored global row; with an empty list the index throws, and this
            // coroutine ends without publishing home.
            val homeModel = globalData[0]
            homeModel.oldTestamentProgress = repository.calculateTestamentProgress(1)
            homeModel.newTestamentProgress = repository.calculateTestamentProgress(2)
            homeModel.totalProgress = withContext(Dispatchers.IO) {
                repository.calculateTotalProgress()
            }
            // The recomputed model is saved in the database, cached as JSON under the global
            // progress key, and then published to home.
            repository.addGlobalData(homeModel)

            val json = Gson().toJson(homeModel)
            val preference = PreferenceManager.getDefaultSharedPreferences(app)
            val editor = preference.edit()
            editor.putString("com.bibletag.util.GlobalProgressModel", json)
            editor.apply()

            _home.value = homeModel
        }
    }

    /**
     * Resets the one-shot results so observers do not act on a stale value again. Scriptures,
     * clauses, verses, home, logs and timeline keep their values.
     */
    fun clearValue() {
        _response.value = null
        _result.value = null
        _progressStatus.value = null
        _status.value = null
        _auth.value = null
    }

    /**
     * Fetches a scripture's clauses and applies them locally only when the server is ahead. Unless
     * an exception occurs, it always finishes by publishing the stored clauses.
     */
    fun getClauses(context: Context, scriptureId: Int) {
        coroutineScope.launch {
            try {
                _status.value = Status.LOADING
                if (!isConnected(app) || isResetProgressSuccess == false) {
                    _status.value = Status.NOT_CONNECTED
                } else {
                    val token = PreferenceManager.getDefaultSharedPreferences(context)
                        .getString("com.bibletag.util.token", null)
                    if (token == null || PreferenceManager.getDefaultSharedPreferences(app)
                            .getInt("com.bibletag.util.IsGuest", 0) != 0
                    ) {
                        _status.value = Status.NOT_CONNECTED
                    } else {
                        // Network overload taking the token; the one-argument
                        // getClauses(scriptureId) used below reads the database.
                        val resp = repository.getClauses(
                            token,
                            scriptureId
                        )
                        _status.value = handleResponse(resp)
                        if (resp != null && resp.isSuccessful) {
                            val body = resp.body()
                            if (body != null) {
                                val responseApi = body.data
                                // zip pairs clauses by position and stops at the shorter list.
                                // With 5 server clauses and 3 stored, only the first 3 pairs are
                                // compared; with none stored, nothing is updated.
                                val localData = repository.getClauses(scriptureId)
                                // The server holds more progress than the local copy
                                val isProgressUpdate =
                                    responseApi.zip(localData).any { (a, b) -> a.progress > b.progress }

                                if (isProgressUpdate) {
                                    if (responseApi.isNotEmpty())
                                        repository.updateClause(responseApi)

                                    val clauseForFetchingVerses =
                                        responseApi.find { it.progress == 100.0 }
                                    clauseForFetchingVerses?.let {
                                        repository.setIsReadPerClause(
                                            it.scriptureId,
                                            it.clause,
                                            true
                                        )

                                    val versesAfterUpdate = repository.getVerses(
                                        app,
                                        it.scriptureId,
                                        it.clause
                                    )
                                    val preferenceUtil = PreferenceUtil()
                                    val customKey =
                                        "com.bibletag.util.VersesModel${it.scriptureId}:${it.clause}"
                                    preferenceUtil.setData(
                                        context,
                                        customKey,
                                        Gson().toJson(
                                            versesAfterUpdate,
                                            object : TypeToken<Model<Verse>>() {}.type
                                        )
                                    )
                                    }

                                    // The server body is published here, but the stored list
                                    // published after this block replaces it.
                                    _clauses.value = body

                                    val customKey =
                                        "com.bibletag.util.ClausesModel${scriptureId}"
                                    val clausesJson = Gson().toJson(
                                        body,
                                        object : TypeToken<Model<Clause>>() {}.type
                                    )
                                    val editor = PreferenceManager.getDefaultSharedPreferences(context).edit()
                                    editor.putString(customKey, clausesJson)
                                    editor.apply()
                                }
                            }
                        } else {
                            // Retry handling runs only when the call failed or returned null.
                            if (resp != null && resp.code() == 401) {
                                val tokenUtil =
                                    AuthenticationUtil()
                                val status =
                                    tokenUtil.refreshToken(
                                        token,
                                        context,
                                        coroutineScope,
                                        repository
                                    )
                                if (status == Status.SUCCESS) {
                                    getClauses(context, scriptureId)
                                }
                            } else if (resp?.message() == "The token has been blacklisted") {
                                getClauses(context, scriptureId)
                            }
                        }
                    }
                }

                // Always publish what is stored locally
                _clauses.value = Model(repository.getClauses(scriptureId))
            } catch (e: Exception) {
                Timber.tag("getClauses").e(e)
                _status.value = Status.FAILED
            }
        }
    }

    /**
     * Refreshes home progress from the backend and starts the flush of queued offline progress.
     * Unless an exception occurs, it always ends by publishing the stored global row.
     */
    fun getHomeData(context: Context) {
        coroutineScope.launch {
            try {
                _status.value =
                    Status.LOADING
                if ((isConnected(app)) &&
                    isResetProgressSuccess != false
                ) {

                    val token =
                        PreferenceManager.getDefaultSharedPreferences(context).getString("com.bibletag.util.token", null)
                    if ((token != null) && (PreferenceManager.getDefaultSharedPreferences(app).getInt("com.bibletag.util.IsGuest", 0) == 0)) {
                        val homeDataResponse = repository.getHomeData(token)
                        _status.value = handleResponse(homeDataResponse)
                        if (homeDataResponse == null || !homeDataResponse.isSuccessful) {
                            if ((homeDataResponse != null) && (homeDataResponse.code() == 401)
                            ) {
                                if (AuthenticationUtil().refreshToken(token,context,coroutineScope,repository) == Status.SUCCESS) {
                                    getHomeData(context)
                                }
                            }else if (homeDataResponse != null && homeDataResponse.message() == "The token has been blacklisted"){
                                getHomeData(context)
                            }
                        } else  {
                            val body = homeDataResponse.body()
                            if (body != null) {
                                val globalData = repository.getGlobalData()
                                _home.value = body
                                // The server model is saved only if its totalProgress is at least
                                // the stored one. For example, a server 40.0 against a stored 55.5
                                // is shown briefly but not saved, and the stored row published
                                // below replaces it.
                                if (body.totalProgress >= globalData[0].totalProgress){
                                    repository.addGlobalData(body)
                                    val gsonObject = Gson().toJson(body)
                                    val localSharedPref = PreferenceManager.getDefaultSharedPreferences(context)
                                    localSharedPref.edit {
                                        putString("com.bibletag.util.GlobalProgressModel", gsonObject)
                                    }
                                }

                            }
                        }
                        // Runs after every authenticated attempt, failed or not, so progress
                        // queued while offline starts being sent.
                        isSaveProgressQueued()
                    } else {

                        // Returns also cached data when no authentication
                        _status.value = Status.NOT_CONNECTED
                    }

                    // Published even after a fresh body, so home ends on the stored row; that row
                    // equals the body only if the body was saved above.
                    val globalData = repository.getGlobalData()
                    _home.value = globalData[0]
                } else{

                    val globalData = repository.getGlobalData()
                    _home.value = globalData[0]

                    _status.value = Status.NOT_CONNECTED
                }
            } catch (e: java.lang.Exception) {
                Timber.tag("getHomeData").e(e)
                _status.value = Status.FAILED
            }
        }
    }

    /**
     * Reads the token from the app preferences instead of a passed context. It returns early,
     * without publishing anything, when offline, without a token, for a guest, on a failed call,
     * or when the server shows no extra progress.
     */
    fun getScriptures(testamentId: Int) {

        coroutineScope.launch {

            try {

                _status.value = Status.LOADING

                if(!isConnected(app) || isResetProgressSuccess == false) {

                    _status.value = Status.NOT_CONNECTED

                    return@launch
                }

                val token = PreferenceManager.getDefaultSharedPreferences(app).getString(
                    "com.bibletag.util.token",
                    null
                )

                if(token == null || PreferenceManager.getDefaultSharedPreferences(app).getInt("com.bibletag.util.IsGuest", 0) != 0) {

                    _status.value = Status.NOT_CONNECTED

                    return@launch
                }

                val response = repository.getScriptures(token, testamentId)

                _status.value = handleResponse(response)

                if (response == null || !response.isSuccessful) {

                    // raw().code is the same HTTP code as code(). After a 401 the method returns
                    // whether or not the refresh succeeded.
                    if(response?.raw()?.code == 401) {

                        val status = AuthenticationUtil().refreshToken(token, app, coroutineScope, repository)

                        if (status == Status.SUCCESS) {

                            getScriptures(testamentId)
                        }

                        return@launch
                    }

                    if(response?.raw()?.message == "The token has been blacklisted") {

                        getScriptures(testamentId)
                    }

                    return@launch
                }

                val model = response.body() ?: return@launch

                val localScriptures = repository.getScriptures(testamentId)

                var isProgressUpdate = false

                // The local data is only updated when the backend reports more progress.
                model.data.zip(localScriptures).forEach { (scripture, localScripture) ->
                    scripture.scripture = scripture.scripture.capitalizeFully()
                    // Only scriptures that have a stored counterpart at the same position get
                    // capitalizeFully, since zip stops at the shorter list. With 66 from the
                    // server and 39 stored, the last 27 names keep the server's casing.
                    if (scripture.progress > localScripture.progress) {
                        isProgressUpdate = true
                    }
                }

                // Returning here leaves every LiveData and cache untouched, so observers keep what
                // they had.
                if (!isProgressUpdate) return@launch

                if(model.data.isNotEmpty()) repository.updateScripture(model.data)

                model.data.forEach { scripture ->

                    if(scripture.progress == 100.0) {

                        // A completed scripture cascades: it is flagged read, each stored clause
                        // is set to 100, and that clause's verses are cached again.
                        repository.setIsReadPerScripture(scripture.id, true)

                        repository.getClauses(scripture.id).forEach { clause ->

                            repository.updateClauseProgress(clause.scriptureId, clause.clause, 100.0)

                            val verses = repository.getVerses(app, clause.scriptureId, clause.clause)

                            PreferenceUtil().setData(
                                app,
                                "com.bibletag.util.VersesModel${clause.scriptureId}:${clause.clause}",
                                Gson().toJson(verses, object: TypeToken<List<Verse>>() {}.type))

                        }

                        val clauses = repository.getClauses(scripture.id)

                        PreferenceUtil().setData(
                            context = app,
                            key = "com.bibletag.util.ClausesModel${scripture.id}",
                            data = Gson().toJson(Model(clauses), object: TypeToken<Model<Clause>>() {}.type))

                    }
                }

                // Testament 1 goes to oldScripture and the old cache key; any other id goes to
                // newScripture and the new key.
                if (testamentId == 1) {
                    _oldScriptures.value = model
                } else {
                    _newScriptures.value = model
                }

                val key = if (testamentId == 1) "com.bibletag.util.OldScriptureModel" else "com.bibletag.util.NewScriptureModel"

                val data = Gson().toJson(model, object: TypeToken<Model<Scripture>>() {}.type)

                PreferenceManager.getDefaultSharedPreferences(app).edit()
                    .putString(key, data)
                    .apply()

            } catch (cause: Exception) {

                Timber.tag("getOldScriptures").e(cause)
                _status.value = Status.FAILED
            }
        }
    }

    /**
     * Fetches the reading timeline for one month, stores it when the server copy is fuller, and
     * finally publishes the stored month.
     */
    fun getTimeLine(context: Context, year: Int, month: Int) {
        coroutineScope.launch {

            try {
                _status.value = Status.LOADING
                if (!isConnected(app) || isResetProgressSuccess == false) {
                    _status.value = Status.NOT_CONNECTED
                } else {

                    val token = PreferenceManager.getDefaultSharedPreferences(context)
                        .getString("com.bibletag.util.token", null)

                    if (token != null && PreferenceManager.getDefaultSharedPreferences(app)
                            .getInt("com.bibletag.util.IsGuest", 0) == 0
                    ) {
                        // Start the network call in the IO dispatcher
                        val response = repository.getTimeLine(token, year, month)
                        _status.value = handleResponse(response)

                        if (response == null || !response.isSuccessful) {
                            if (response?.raw()?.code == 401) {
                                val authResult =
                                    AuthenticationUtil().refreshToken(token, context, coroutineScope, repository)
                                if (authResult == Status.SUCCESS) {
                                    getTimeLine(context, year, month)
                                }
                            } else if (response?.raw()?.message == "The token has been blacklisted") {
                                getTimeLine(context, year, month)
                            }

                        } else {
                            response.body()?.let { readingTimeLine ->
                                val oldData = repository.getReadingTimeLine(year, month, context)
                                var needUpdate = false
                                // An empty local month always takes the server data. Otherwise
                                // entries are paired by position, and the server wins if any entry
                                // has a longer details string. Null details count as length 0, so
                                // 12 characters against null triggers an update.
                                if (oldData.data.isEmpty()) {
                                    needUpdate = true
                                } else {
                                    readingTimeLine.data.zip(oldData.data) { new, old ->
                                        if ((new.details?.length ?: 0) > (old.details?.length ?: 0)) {
                                            needUpdate = true
                                        }
                                    }
                                }
                                if (needUpdate) {
                                    repository.insertReadingTimeLine(readingTimeLine.data)
                                    _timeline.value = readingTimeLine
                                    // Year and month are appended as plain numbers, with no
                                    // separator between them.
                                    val storeKey = "com.bibletag.util.ReadingTimeLine" + year + month
                                    val storeValue = Gson().toJson(readingTimeLine, ReadingTimeLine::class.java)
                                    PreferenceManager.getDefaultSharedPreferences(context).edit()
                                        .putString(storeKey, storeValue).apply()
                                }
                            }
                        }

                    } else {
                        _status.value =  Status.NOT_CONNECTED
                    }
                }

                // Publishing the stored month here replaces the server body set above.
                _timeline.value = repository.getReadingTimeLine(year,  month, context)

            } catch (e: Exception) {
                Timber.tag("getTimeLine").e(e)
                _status.value =  Status.FAILED
            }
        }

    }

    /**
     * status stays NOT_CONNECTED and is the value published when offline, after a failed reset,
     * without a token, or for a guest.
     */
    fun getVerses(context: Context, scriptureId:Int, clausesId:Int) {
        coroutineScope.launch {
            var status = Status.NOT_CONNECTED
            try {

                _status.value = Status.LOADING
                if (isConnected(app) && isResetProgressSuccess != false) {
                    val token = PreferenceManager.getDefaultSharedPreferences(context)
                        .getString("com.bibletag.util.token", null)
                    if (token != null && PreferenceManager.getDefaultSharedPreferences(
                            app
                        ).getInt("com.bibletag.util.IsGuest", 0) == 0
                    ) {
                        // Network overload with token; the overload taking a context and the two
                        // ids reads the database.
                        val response = repository.getVerses(token, scriptureId, clausesId)
                        _status.value = handleResponse(response)
                        if (response == null || !response.isSuccessful) {
                            if (response != null && response.raw().code == 401) {
                                if (AuthenticationUtil().refreshToken(
                                        token,
                                        context,
                                        coroutineScope,
                                        repository
                                    ) == Status.SUCCESS
                                ) {
                                    getVerses(context, scriptureId, clausesId)
                                }
                            } else if (response?.raw()?.message == "The token has been blacklisted") {
                                getVerses(context, scriptureId, clausesId)
                            }
                        } else {
                            val body = response.body()
                            body?.let {
                                val modelFromDb =
                                    repository.getVerses(context, scriptureId, clausesId)
                                // Only counts are compared: the server copy wins when it has more
                                // read verses, for example 12 read on the server against 10
                                // stored. Equal counts with different verses leave the database
                                // unchanged.
                                val readDb = modelFromDb.data.filter { it.isRead }
                                val readApi = body.data.filter { it.isRead }
                                // The server knows of more read verses than the local copy
                                if (readApi.size > readDb.size) {
                                    if (body.data.isNotEmpty()) {
                                        repository.updateVerse(body.data)
                                    }

                                    _verses.value = body

                                    val key =
                                        "com.bibletag.util.VersesModel" + scriptureId + ":" + clausesId
                                    val json = Gson().toJson(
                                        body,
                                        object : TypeToken<Model<Verse>>() {}.type
                                    )
                                    val editor =
                                        PreferenceManager.getDefaultSharedPreferences(context)
                                            .edit()
                                    editor.putString(key, json)
                                    editor.apply()
                                }
                            }
                        }
                    } else {
                        _status.value = status
                    }
                } else {
                    _status.value = status
                }
                // Always publish the locally stored verses
                _verses.value = repository.getVerses(
                    app,
                    scriptureId,
                    clausesId
                )
            } catch (exception: Exception) {
                Timber.tag("getVerses").e(exception)
                _status.value = Status.FAILED
            }
        }
    }

    /**
     * Checks the connection through the given context and does not consult isResetProgressSuccess.
     */
    fun logout(context: Context) {
        coroutineScope.launch {
            try {
                _status.value = Status.LOADING

                if(!isConnected(context)) {
                    _status.value = Status.NOT_CONNECTED
                    return@launch
                }

                val preferenceManager = PreferenceManager.getDefaultSharedPreferences(context)

                // A missing token, or a guest account below, ends the coroutine with status still
                // LOADING.
                val token = preferenceManager.getString("com.bibletag.util.token", null)?:return@launch

                val isGuest =
                        PreferenceManager.getDefaultSharedPreferences(app).getInt("com.bibletag.util.IsGuest",0)

                if (isGuest != 0) return@launch

                val response = repository.logout(token)

                _status.value = handleResponse(response)

                if(response?.isSuccessful == true) {
                    // After a successful logout, the repository's pending requests are cancelled.
                    repository.cancelAllRequest()
                } else {
                    if (response?.code() == 401) {
                       val isRefreshTokenSuccess =
                            AuthenticationUtil()
                                .refreshToken(token, context, coroutineScope, repository)

                       if(isRefreshTokenSuccess == Status.SUCCESS) {
                           logout(context)
                       }
                   } else if (response?.message()?.equals("The token has been blacklisted") == true) {
                       logout(context)
                   }
                }

                _result.value = response?.body()
            } catch (e: Exception) {
                Timber.tag("activateAccount").e(e)
            }
        }
    }


    /**
     * Cancelling viewModelJob stops every coroutine on coroutineScope, including pending retries
     * and the wait loops in resetProgress.
     */
    override fun onCleared() {
        viewModelJob.cancel()
        clearValue()
    }

    /**
     * Sends a progress reset to the backend only once no offline progress is queued, and records
     * the outcome in isResetProgressSuccess.
     */
    fun resetProgress(context: Context) {

        // Waits until the running reset task has finished, then reports the reset
        suspend fun checkStatus(){
            // Polls once per second until the AsyncTask in Util.reset reports FINISHED. A null
            // task never matches, so polling then continues until coroutineScope is cancelled.
            while(true) {
                if(Util.reset?.status == AsyncTask.Status.FINISHED) {
                    break
                }

                delay(1000)
            }

            _response.value = ResponseFromBackend(context.getString(R.string.progress_was_reset))
            _status.value = Status.FAILED
        }

        coroutineScope.launch {
            try {
                _status.value = Status.LOADING
                if(!isConnected(app)) {
                    // Marking the reset as failed makes the other methods treat the app as
                    // offline, and makes sendProgress queue progress.
                    isResetProgressSuccess = false
                    checkStatus()
                    return@launch
                }

                val token = PreferenceManager.getDefaultSharedPreferences(context)
                    .getString("com.bibletag.util.token", null)
                val progressStatusList = repository
                    .getAllProgressInDB()

                // Queued progress must reach the backend before the reset. The flush is started,
                // then this loop checks once per second until sendOfflineProgress is 0 or below.
                if (!progressStatusList.isEmpty()) {
                    isSaveProgressQueued()
                    while (true) {
                        if(sendOfflineProgress <= 0){
                            break
                        }
                           delay(1000)

                    }

                    // Runs the whole method again in a new coroutine, which checks the queue again
                    // before resetting.
                    return@launch  resetProgress(context)
                }

                if (token != null) {

                    val response = repository.resetProgress(token)

                    // A null response stores null. Only an explicit false blocks the other
                    // methods, so null lets them proceed.
                    isResetProgressSuccess = response?.isSuccessful

                    // Only a successful reset posts the progress-reset message here.
                    if(response?.isSuccessful == true) _response.value = ResponseFromBackend(context.getString(R.string.progress_was_reset))

                    if (response?.code() == 401) {
                        val isRefreshTokenSuccess =
                            AuthenticationUtil().refreshToken(token, app, coroutineScope, repository)

                        if(isRefreshTokenSuccess == Status.SUCCESS) {
                            resetProgress(context)
                        }
                    } else if (response?.message()?.equals("The token has been blacklisted") == true) {
                        resetProgress(context)
                    }

                    _status.value = handleResponse(response)
                     response?.body()
                } else {
                    isResetProgressSuccess = false
                    checkStatus()
                }
            } catch (e: Exception) {
                Timber.tag("resetProgress").e(e)
                isResetProgressSuccess = false
                _status.value = Status.FAILED
            }
        }
    }

    /**
     * Save user's reading progress to Database and Backend
     * @param sendProgressModel Model that has information about reading progress
     * @param context contextReference to access default shared preference values
     * @param offlineProgress If true, progress has already been saved to the database and
     * need not saving another time.
     * @param id ID of the specific offline progress stored in Database
     **/
    fun sendProgress(
        sendProgressModel: SendProgressModel,
        context: Context,
        offlineProgress: Boolean,
        id: Int? = null
    ) {
        coroutineScope.launch {
            try {

                _progressStatus.value = Status.LOADING

                // If offlineProgress is true, this has already been saved to Database and shouldn't be saved again
                if (!offlineProgress) {
                    // To show the 'READ' status of the newly saved book progress
                    setIsRead(sendProgressModel)

                    // SUCCESS and the saved message are posted right after setIsRead is launched,
                    // before any backend call, so they appear even if sending fails later.
                    _progressStatus.value = Status.SUCCESS
                    _response.value =
                        ResponseFromBackend(app.getString(R.string.progress_has_been_saved))
                }


                // Check if network is connected or progress reset request is failing on backend. If either is true, save progress to Room.
                if (!isConnected(app) || isResetProgressSuccess == false) {
                    // If offlineProgress is true, progress is already in DB and doesn't need adding again
                    if (!offlineProgress) {
                        val sendProgressOffline = sendProgressModel.asDatabaseModel()
                        repository.addProgressToDB(sendProgressOffline)
                    }
                    return@launch
                }


                // Read the saved token and send request
                val token = PreferenceManager.getDefaultSharedPreferences(context).getString(
                    "com.bibletag.util.token",
                    null
                )

                // If token is null, either this is guest user or token from backend has expired.
                if (token == null) {
                    // With no token the progress is neither sent nor queued. When the guest flag
                    // is exactly 1, a guest login is started instead.
                    if (PreferenceManager.getDefaultSharedPreferences(context).getInt("com.bibletag.util.IsGuest", 0) == 1) {
                        loginAsGuest()
                    }
                    return@launch
                }


                val sendProgress = withContext(Dispatchers.IO) {
                    repository.sendProgressModel(token, sendProgressModel)
                }


                // Request successful
                if (sendProgress?.isSuccessful == true) {

                    // Remove the sent offline progress from Room Database
                    if (id != null) {
                        withContext(Dispatchers.IO) {
                            repository.removeProgress(id)
                        }

                        // Resetting the counter once the queue is empty lets a later
                        // isSaveProgressQueuedTask start a new flush, and ends the wait in
                        // resetProgress.
                        if (repository.getAllProgressInDB().isEmpty()) {
                            sendOfflineProgress = 0
                        }
                    }

                    if (!offlineProgress) {
                        // Update number of saveProgress request in Queue
                        isSaveProgressQueued()
                    }
                }


                // Call function again with new token generated using refresh token
                else if (sendProgress != null && sendProgress.raw().code == 401) {
                    // Checked before 429, the blacklist message and the generic failure, so a 401
                    // is never queued. If the refresh fails, nothing is retried or stored.
                    val refreshTokenStatus =
                        AuthenticationUtil().refreshToken(token, context, coroutineScope, repository)

                    if (refreshTokenStatus == Status.SUCCESS) {
                        sendProgress(
                            sendProgressModel = sendProgressModel,
                            context = context,
                            offlineProgress = offlineProgress,
                            id = id
                        )
                    }
                }


                // Call function again after set delay
                else if (sendProgress != null && sendProgress.raw().code == 429) {
                    // A 429 waits five seconds, then sends again in a new coroutine.
                    delay(5000)
                    sendProgress(
                        sendProgressModel = sendProgressModel,
                        context = context,
                        offlineProgress = offlineProgress,
                        id = id
                    )
                }


                // If token expired error is returned, retry
                else if (sendProgress?.raw()?.message == "The token has been blacklisted") {
                    sendProgress(
                        sendProgressModel = sendProgressModel,
                        context = context,
                        offlineProgress = offlineProgress,
                        id = id
                    )
                }


                // Request failed, save progress to Room Database
                else if (sendProgress != null && !sendProgress.isSuccessful) {
                    // Reached for any other unsuccessful code, for example 500 or 422.
                    val sendOfflineRequest = sendProgressModel.asDatabaseModel()
                    repository.addProgressToDB(sendOfflineRequest)
                    _progressStatus.value = Status.FAILED
                }


                sendProgress?.body()
            } catch (e: Exception) {
                Timber.tag("sendProgress").e(e)
                // Fresh progress is queued on any exception; queued progress stays in its existing
                // database row.
                if (!offlineProgress) {
                    val sendOfflineRequest = sendProgressModel.asDatabaseModel()
                    repository.addProgressToDB(sendOfflineRequest)
                }
                _progressStatus.value = Status.FAILED
            }
        }
    }

    // Sends only the first non-null profile field to the backend.
    fun updateProfile(
        context: Context,
        username: String? = null,
        fullName: String? = null,
        langApps: String? = null,
        langContent: String? = null,
        birthday: String? = null,
        genderType: Int? = null,
        nationality: String? = null
    ) {
        coroutineScope.launch {
            try {
                _status.value = Status.LOADING
                if (!isConnected(app) || isResetProgressSuccess == false) {
                    // When a language change is part of the request, the flag is set and an empty
                    // StatusResponse is published on result before stopping.
                    if (langApps != null) {
                        isLanguageNotSaved=true
                        _result.value= StatusResponse(null,"")
                    }
                    _status.value = Status.NOT_CONNECTED
                    return@launch
                }
                val token = PreferenceManager.getDefaultSharedPreferences(context)
                    .getString("com.bibletag.util.token", null)

                val isGuest = PreferenceManager.getDefaultSharedPreferences(app)
                    .getInt("com.bibletag.util.IsGuest", 0)
                if (token == null || isGuest != 0) {
                    if (langApps != null) {
                        isLanguageNotSaved=true
                        _result.value=StatusResponse(null,"")
                    }
                    _status.value = Status.NOT_CONNECTED
                    return@launch
                }
                var response: Response<*>? = null
                // Branch order sets precedence: fullName, then language (only when both language
                // values are given), then birthday, gender, nationality and username. For example,
                // fullName plus birthday sends only fullName, and langApps without langContent
                // falls through to the next field.
                when {
                    fullName != null -> {
                        response = withContext(Dispatchers.IO) { repository.updateFullName(token, fullName) }
                    }
                    langApps != null && langContent != null -> {
                        response =
                            withContext(Dispatchers.IO) { repository.updateLanguage(token, langApps, langContent) }
                    }
                    birthday != null -> {
                        response =
                            withContext(Dispatchers.IO) { repository.updateBirthDate(token, birthday) }
                    }
                    genderType != null -> {
                        response = withContext(Dispatchers.IO) { repository.updateGender(token, genderType) }
                    }
                    nationality != null -> {
                        response = withContext(Dispatchers.IO) { repository.updateNation(token, nationality) }
                    }
                    username != null -> {
                        response = withContext(Dispatchers.IO) {
                            repository.updateNickname(
                                token,
                                username
                            )
                        }
                    }
                    else -> {
                        // With no usable field, this NullPointerException is caught below and
                        // status becomes FAILED.
                        throw NullPointerException()
                    }
                }
                _status.value = handleResponse(response)
                if (response != null && response.isSuccessful) {
                    isLanguageNotSaved = false
                } else if (response != null && response.code() == 401) {
                    val res = AuthenticationUtil().refreshToken(token, context, coroutineScope, repository)
                    if (res == Status.SUCCESS) {
                        updateProfile(context, username, fullName, langApps, langContent, birthday, genderType, nationality)
                    }
                } else if (response?.message() == "The token has been blacklisted") {
                    updateProfile(context, username, fullName, langApps, langContent, birthday, genderType, nationality)
                } else if (response != null && !response.isSuccessful) {
                    // Any other failure, for example 422, marks the language as not saved, even
                    // when the request was for another field.
                    isLanguageNotSaved = true
                }
                // The body is cast to StatusResponse?; a null body gives null.
                _result.value = response?.body() as StatusResponse?
            } catch (e: Exception) {
                Timber.tag("updateProfile").e(e)
                _status.value = Status.FAILED
            }
        }
    }

    /**
     * Runs on IO. A null lastVisitDate returns from withContext, so nothing is written; a null
     * context falls back to the Application.
     */
    fun updateReadingTimeline(lastVisitDate: String?, context: Context?) {
        coroutineScope.launch {
            withContext(Dispatchers.IO) {
                repository.updateReadingTimeLine(
                    context ?: app,
                    lastVisitDate ?: return@withContext
                )
            }
        }
    }

    /**
     * type is the MIME type string handed to createUploadRequest; the part's file name is the
     * file's own name.
     */
    fun uploadProfile(context: Context, file: File, type: String) {
        coroutineScope.launch {
            try {
                _status.value = Status.LOADING
                if (!isConnected(app) || isResetProgressSuccess == false) {
                    _status.value = Status.NOT_CONNECTED
                    return@launch
                }

                val token = PreferenceManager.getDefaultSharedPreferences(context).getString("com.bibletag.util.token", null)
                if (token == null) {
                    _status.value = Status.NOT_CONNECTED
                    return@launch
                }
                val isGuest = PreferenceManager.getDefaultSharedPreferences(app)
                    .getInt("com.bibletag.util.IsGuest", 0)
                if (isGuest != 0) {
                    _status.value = Status.NOT_CONNECTED
                    return@launch
                }

                val fileName = file.name
                val fileRequest = createUploadRequest(fileName, file, type)
                val responseObject: Response<StatusResponse>? = repository.uploadProfile(token, fileRequest)

                _status.value = handleResponse(responseObject)
                // Retry the upload once the token has been refreshed
                if (responseObject?.raw()?.code == 401) {
                    if (AuthenticationUtil().refreshToken(token, context, coroutineScope, repository) == Status.SUCCESS)
                        uploadProfile(context, file, type)
                } else if (responseObject?.raw()?.message == "The token has been blacklisted")
                    uploadProfile(context, file, type)
                _result.value = responseObject?.body()
            } catch (e: Exception) {
                Timber.tag("uploadProfile").e(e)
                _status.value = Status.FAILED
            }
        }
    }

    /**
     * Fetches the latest activity logs and keeps the last three log details, capitalized, as a
     * JSON queue under the queue preference key, then publishes the logs.
     */
    private suspend fun getLatestLogTask(context: Context?, refreshData: Boolean=false) {
        try {
            _status.value = Status.LOADING
            if (isConnected(app) && ScriptureViewModel.isResetProgressSuccess != false) {
                val preference = PreferenceManager.getDefaultSharedPreferences(context)
                val token = preference.getString("com.bibletag.util.token", null)
                if (token == null) {
                    _status.value = Status.NOT_CONNECTED
                    return
                } else {
                    val isGuest = PreferenceManager.getDefaultSharedPreferences(app).getInt("com.bibletag.util.IsGuest",0)

                    if(isGuest == 0) {
                        val response = repository.getLatestLog(token)
                        _status.value = handleResponse(response)
                        if (response != null && response.raw().code == 401) {
                            // Retries through getLatestLog, which launches a new coroutine without
                            // refreshData, so a retried call never forces the rebuild.
                            if (AuthenticationUtil().refreshToken(token, context ?: app, coroutineScope, repository) == Status.SUCCESS) {
                                getLatestLog(context ?: app)
                            }
                        }
                        else if (response?.raw()?.message == "The token has been blacklisted") {
                            getLatestLog(context ?: app)
                        }
                        else if (response != null && response.isSuccessful) {
                            response.body() ?.let { it ->
                                val typeToken = object : TypeToken<Queue<String?>?>() {}.type
                                val preferences = PreferenceManager.getDefaultSharedPreferences(app)
                                val json: String? = preferences.getString("com.bibletag.util.Queue", null)
                                // Gson returns null for null input, so existingQueue is null when
                                // no queue was ever stored.
                                val existingQueue: Queue<String>? = Gson().fromJson(json, typeToken)
                                var matchingStr: String? = null
                                if (existingQueue != null) {
                                    // The stored queue is joined in reverse, starting with a
                                    // newline and with a newline after each entry. A queue a, b
                                    // gives newline, b, newline, a, newline.
                                    val stringBuilder = StringBuilder().append("\n")
                                    for (str in existingQueue.reversed()) {
                                        stringBuilder.append(str)
                                        stringBuilder.append("\n")
                                    }
                                    matchingStr = stringBuilder.toString()
                                }

                                // Without a stored queue the logs are always rebuilt
                                var isRefreshNeeded = matchingStr == null
                                // A rebuild is needed if any server log detail occurs as a
                                // substring of that joined text.
                                matchingStr?.let { str -> it.data.forEach { log -> if (str.contains(log.detail)) isRefreshNeeded = true } }

                                if ((isRefreshNeeded || refreshData) && it.data.isNotEmpty()) {
                                    val preferenceManager =
                                        PreferenceManager.getDefaultSharedPreferences(context)
                                    val editor = preferenceManager.edit()
                                    // The queue is emptied first. Gson reads the empty string as
                                    // null, so the first pass below starts from a new LinkedList.
                                    editor.putString("com.bibletag.util.Queue", "")
                                    editor.apply()
                                    // Logs are replayed in reverse order, and each pass reads the
                                    // queue again. apply() updates the in-memory preferences at
                                    // once, so the next pass sees the previous write. With server
                                    // logs listed e, d, c, b, a, the passes add a, b, c, then drop
                                    // a for d and b for e, leaving c, d, e.
                                    it.data.reversed().forEach {
                                        var existingQueue: Queue<String>?
                                        val log = it.detail.capitalizeFully()
                                        val logsTypeToken = object : TypeToken<Queue<String>>() {}.type
                                        val preferenceManager =
                                            PreferenceManager.getDefaultSharedPreferences(context)
                                        val json: String? =
                                            preferenceManager.getString("com.bibletag.util.Queue", null)
                                        existingQueue = Gson().fromJson(json, logsTypeToken)
                                        existingQueue = existingQueue ?: LinkedList()

                                        // Only the three most recent logs are kept
                                        if (existingQueue.size == 3) {
                                            existingQueue.remove()
                                            existingQueue.add(log)
                                        } else {
                                            existingQueue.add(log)
                                        }
                                        val editedPref = Gson().toJson(existingQueue)
                                        val mPreferences =
                                            PreferenceManager.getDefaultSharedPreferences(context)
                                        val mEditor = mPreferences.edit()
                                        mEditor.putString("com.bibletag.util.Queue", editedPref)
                                        mEditor.apply()
                                    }
                                }
                                // Published whether or not the stored queue was rebuilt.
                                _latestLogs.value = it
                            }
                        }
                    } else {
                        _status.value = Status.NOT_CONNECTED
                    }
                }
            } else {
                _status.value = Status.NOT_CONNECTED
            }

        } catch (e: Exception) {
            Timber.tag("getLatestLog").e(e)
            _status.value = Status.FAILED
        }
    }

    /**
     * Only the call that raises the counter to 1 sends; later calls during a flush just raise it
     * further. Each row is resent with offlineProgress true and its id, so a success deletes the
     * row instead of queueing it again. sendProgress launches its own coroutine, so this loop does
     * not wait for the sends.
     */
    private suspend fun isSaveProgressQueuedTask() {
        val progressList = repository.getAllProgressInDB()
        if (progressList.isNotEmpty()) {
            sendOfflineProgress++
            if (sendOfflineProgress == 1) {
                for (progress in progressList) {
                    sendProgress(progress.asRequestModel(), app, true, progress.id)
                }
            }
        }
    }

    /**
     * Proceeds only when a token is already stored, and otherwise reports NOT_CONNECTED. A
     * successful login replaces that token with the accessToken from the body.
     */
    fun login(email: String, password: String, ) {
        coroutineScope.launch {
        try {
            _status.value = Status.LOADING
            if (isConnected(app) && ScriptureViewModel.isResetProgressSuccess != false) {
                val preference = PreferenceManager.getDefaultSharedPreferences(app)
                val token = preference.getString("com.bibletag.util.token", null)
                if (token == null) {
                    _status.value = Status.NOT_CONNECTED
                    return@launch
                } else {
                    val response = repository.login(email, password)

                    if (response != null && response.isSuccessful) {
                        response.body()?.let { body ->
                            val newToken = body.accessToken
                            val preference = PreferenceManager.getDefaultSharedPreferences(app)
                            val editor = preference.edit()

                            editor.putString("com.bibletag.util.token", newToken)
                            editor.apply()
                        }
                    }
                    _status.value = handleResponse(response)
                    _auth.value = response?.body()
                }
            } else {
                _status.value = Status.NOT_CONNECTED
            }
        } catch (e: Exception) {
            // Exceptions are logged at info level, and status keeps its LOADING value.
            Timber.tag("login").i(e)
        }

    }
    }

    /**
     * Registers a guest account and keeps its token, as login keeps a user's.
     */
    fun loginAsGuest() {
        coroutineScope.launch {
            try {
                _status.value = Status.LOADING
                if (!isConnected(app)) {
                    _status.value = Status.NOT_CONNECTED
                    return@launch
                }
                // Fully qualified so the top-level loginAsGuest is called; the unqualified name
                // would resolve to this member.
                val response = com.quarinor.loginAsGuest()
                // The token is stored before status is set, so observers reacting to SUCCESS
                // already find it in the preferences.
                response?.body()?.let { body ->
                    PreferenceManager.getDefaultSharedPreferences(app).edit()
                        .putString("com.bibletag.util.token", body.accessToken).apply()
                }
                _status.value = handleResponse(response)
                _auth.value = response?.body()
            } catch (e: Exception) {
                Timber.tag("loginAsGuest").e(e)
                _status.value = Status.FAILED
            }
        }
    }
}
