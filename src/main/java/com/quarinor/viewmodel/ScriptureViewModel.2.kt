package com.quarinor.viewmodel

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.preference.PreferenceManager
import com.quarinor.Repository
import com.quarinor.model.db.AppDatabase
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
import com.quarinor.util.Status
import com.quarinor.util.isConnected
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Response
import timber.log.Timber

/**
 * Exposes account, progress and scripture state as read-only LiveData; each private mutable field
 * can be written only from inside this class.
 */
class ScriptureViewModel(val app: Application) : AndroidViewModel(app) {

    val viewModelJob = Job()
    /**
     * Coroutines launched here run on the main thread, so they can set LiveData values directly.
     * Cancelling viewModelJob cancels all of them.
     */
    val coroutineScope = CoroutineScope(Dispatchers.Main + viewModelJob)
    private val database = AppDatabase.getInstance(app)
    private val repository =
        Repository(database)


    private val _auth = MutableLiveData<AuthenticationModel>()
    val auth: LiveData<AuthenticationModel>
        get() = _auth

    private val _home = MutableLiveData<GlobalProgressModel>()
    val home: LiveData<GlobalProgressModel>
        get() = _home

    private val _response = MutableLiveData<ResponseFromBackend>()
    val response: LiveData<ResponseFromBackend>
        get() = _response

    private val _result = MutableLiveData<StatusResponse?>()
    val result: LiveData<StatusResponse?>
        get() = _result

    private val _oldScriptures = MutableLiveData<Model<Scripture>>()
    val oldScripture: LiveData<Model<Scripture>>
        get() = _oldScriptures

    private val _newScriptures = MutableLiveData<Model<Scripture>>()
    val newScripture: LiveData<Model<Scripture>>
        get() = _newScriptures

    private val _clauses = MutableLiveData<Model<Clause>>()
    val clause: LiveData<Model<Clause>>
        get() = _clauses

    private val _verses = MutableLiveData<Model<Verse>>()
    val verse: LiveData<Model<Verse>> get() = _verses

    private val _latestLogs = MutableLiveData<LatestLogsModel>()
    val latestLogs: LiveData<LatestLogsModel> get() = _latestLogs

    private val _status = MutableLiveData<Status?>()
    val status: LiveData<Status?> get() = _status

    private val _progressStatus = MutableLiveData<Status?>()
    val progressStatus: LiveData<Status?> get() = _progressStatus

    private val _timeline = MutableLiveData<ReadingTimeLine?>()
    val timeline: LiveData<ReadingTimeLine?> get() = _timeline

    /**
     * These flags are shared by every instance in the process. A null flag means unset, so only an
     * explicit false blocks the account calls below.
     */
    companion object {
        var isLanguageNotSaved: Boolean? = null
        var isResetProgressSuccess: Boolean? = null
    }

    var sendOfflineProgress = 0


    // Builds the multipart "file" form part for an upload.
    private fun createUploadRequest(fileName: String, file: File, mimeType: String): MultipartBody.Part {
        val requestBody = RequestBody.create(MediaType.parse(mimeType), file)
        return MultipartBody.Part.createFormData("file", fileName, requestBody)
    }

    private fun isSaveProgressQueued() {
        coroutineScope.launch {
            isSaveProgressQueuedTask(this@ScriptureViewModel)
        }
    }

    fun getLatestLog(context: Context, status: Boolean = false) {
        coroutineScope.launch {
            getLatestLogTask(this@ScriptureViewModel, context, status)
        }
    }

    /**
     * Maps a Retrofit response to a Status. A null response gives FAILED, and an error with no
     * body or a code of 500 or above gives INTERNAL_SERVER_ERROR. For example, 422 gives
     * FORBIDDEN_ENTITY, 404 gives REQUEST_ERROR and 503 gives INTERNAL_SERVER_ERROR.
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
            // Each successful call also records the last-sync time in the default preferences.
            val currentTime = System.currentTimeMillis()
            val editor = PreferenceManager.getDefaultSharedPreferences(app).edit()
            editor.putLong("com.bibletag.util.Last.Sync", currentTime)
            editor.apply()
            Status.SUCCESS
        } else Status.FAILED
    }

    /**
     * Status goes to LOADING first. It becomes NOT_CONNECTED, and no request is sent, when
     * offline, when isResetProgressSuccess is false, when no token is stored or when the account
     * is a guest.
     */
    fun changeEmail(context: Context, email: String) {
        coroutineScope.launch {
            try {
                _status.value = Status.LOADING
                if (!app.isConnected || isResetProgressSuccess == false) {
                    _status.value = Status.NOT_CONNECTED
                    return@launch
                }

                val token = PreferenceManager.getDefaultSharedPreferences(context)
                    .getString("com.bibletag.util.token", null) ?: run {
                    _status.value = Status.NOT_CONNECTED
                    return@launch
                }

                val preferences = PreferenceManager.getDefaultSharedPreferences(app)
                // Any nonzero value marks a guest account.
                if (preferences.getInt("com.bibletag.util.IsGuest", 0) != 0) {
                    _status.value = Status.NOT_CONNECTED
                    return@launch
                }

                val response = repository.changeEmail(
                    token,
                    email
                )
                // The status is set from this attempt before any retry, so observers see the 401
                // result first.
                _status.value = response.handleResponse()

                // On 401 the call is repeated only after a successful token refresh. A
                // blacklisted-token message repeats it at once without refreshing.
                if (response?.code() == 401) {
                    if (AuthenticationUtil().refreshToken(
                            token,
                            context,
                            coroutineScope,
                            repository
                        ) == Status.SUCCESS
                    ) changeEmail(context, email)
                } else if (response?.message() == "The token has been blacklisted") {
                    changeEmail(context, email)
                }

                // The retry runs in its own coroutine, so this line still publishes this attempt's
                // body, and the retry's result can replace it later.
                _result.value = response?.body()
            } catch (e: Exception) {
                Timber.tag("changeEmail").e(e)
                _status.value = Status.FAILED
            }
        }
    }

    /**
     * Uses the same guards, retry rules and result order as changeEmail.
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
                if (!app.isConnected || isResetProgressSuccess == false) {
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

}
