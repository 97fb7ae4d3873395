package com.quarinor.viewmodel

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.preference.PreferenceManager
import com.quarinor.Repository
import com.quarinor.model.response.success.AuthenticationModel
import com.quarinor.model.response.success.Clause
import com.quarinor.model.response.success.Model
import com.quarinor.model.response.success.ResponseFromBackend
import com.quarinor.model.response.success.StatusResponse
import com.quarinor.model.response.success.Verse
import com.quarinor.util.AuthenticationUtil
import com.quarinor.util.PreferenceUtil
import com.quarinor.util.Status
import com.quarinor.util.isConnected
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import timber.log.Timber

@Suppress("DEPRECATION")
class ScriptureViewModel(val app: Application) : AndroidViewModel(app) {

    /**
     * This flag is shared by every instance, not held per view model.
     */
    companion object {
        @JvmField
        var isResetProgressSuccess: Boolean? = null
    }

    /**
     * Work runs on the main dispatcher, so LiveData can be set through value rather than
     * postValue.
     */
    val coroutineScope: CoroutineScope = CoroutineScope(Dispatchers.Main)

    val repository: Repository = Repository(app)

    private val _auth: MutableLiveData<AuthenticationModel> = MutableLiveData()

    private val _response: MutableLiveData<ResponseFromBackend> = MutableLiveData()
    val response: LiveData<ResponseFromBackend> = _response

    private val _result: MutableLiveData<StatusResponse> = MutableLiveData()

    private val _clauses: MutableLiveData<Model<Clause>> = MutableLiveData()
    val clause: LiveData<Model<Clause>> = _clauses

    private val _status: MutableLiveData<Status> = MutableLiveData()
    val status: LiveData<Status> = _status

    private val _progressStatus: MutableLiveData<Status> = MutableLiveData()

    fun clearValue() {
        _response.value = null
        _result.value = null
        _progressStatus.value = null
        _status.value = null
        _auth.value = null
    }

    fun getClauses(context: Context, scriptureId: Int) {
        coroutineScope.launch {
            try {
                _status.value = Status.LOADING
                // Only an explicit false blocks the request; null and true both allow it.
                if (!app.isConnected || isResetProgressSuccess == false) {
                    _status.value = Status.NOT_CONNECTED
                } else {
                    val token = PreferenceManager.getDefaultSharedPreferences(context)
                        .getString("com.bibletag.util.token", null)
                    // A missing token or a nonzero guest flag is reported as NOT_CONNECTED and no
                    // request is made.
                    if (token == null || PreferenceManager.getDefaultSharedPreferences(app)
                            .getInt("com.bibletag.util.IsGuest", 0) != 0
                    ) {
                        _status.value = Status.NOT_CONNECTED
                    } else {
                        val resp = repository.getClauses(
                            token,
                            scriptureId
                        )
                        _status.value = handleResponse(resp)
                        if (resp != null && resp.isSuccessful) {
                            val body = resp.body()
                            if (body != null) {
                                val responseApi = body.data
                                // The zip compares clauses by list position and stops at the
                                // shorter list, so an empty local list never counts as an update
                                // and nothing is written locally.
                                val localData = repository.getClauses(scriptureId)
                                // The server holds more progress than the local copy
                                val isProgressUpdate =
                                    responseApi.zip(localData).any { (a, b) -> a.progress > b.progress }

                                if (isProgressUpdate) {
                                    if (responseApi.isNotEmpty())
                                        repository.updateClause(responseApi)

                                    // Only the first clause whose progress is exactly 100.0 is
                                    // marked as read and has its verses cached.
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
                                    // For example, scriptureId 3 and clause 5 give the key
                                    // "com.bibletag.util.VersesModel3:5".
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

                                    // This value is replaced at the end of the try block by the
                                    // clauses read back from the repository, so observers see the
                                    // server body only briefly.
                                    _clauses.value = body

                                    // For example, scriptureId 7 gives
                                    // "com.bibletag.util.ClausesModel7".
                                    val customKey =
                                        "com.bibletag.util.ClausesModel${scriptureId}"
                                    val clausesJson = Gson().toJson(
                                        body,
                                        object : TypeToken<Model<Clause>>() {}.type
                                    )
                                    val editor = PreferenceManager.getDefaultSharedPreferences(context).edit()
                                    editor.putString(customKey, clausesJson)
                                    // apply writes asynchronously, so a read made right after it
                                    // may not see the new value yet.
                                    editor.apply()
                                }
                            }
                        } else {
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
                                // The retry starts a new coroutine, while this one carries on and
                                // still publishes the local clauses.
                                if (status == Status.SUCCESS) {
                                    getClauses(context, scriptureId)
                                }
                            } else if (resp?.message() == "The token has been blacklisted") {
                                // This case retries at once without refreshing the token.
                                getClauses(context, scriptureId)
                            }
                        }
                    }
                }

                // Always publish what is stored locally
                _clauses.value = Model(repository.getClauses(scriptureId))
            } catch (e: Exception) {
                // On an exception the final publish of local clauses is skipped, and only FAILED
                // is reported.
                Timber.tag("getClauses").e(e)
                _status.value = Status.FAILED
            }
        }
    }

}
