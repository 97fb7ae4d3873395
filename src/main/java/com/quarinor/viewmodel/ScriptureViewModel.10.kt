package com.quarinor.viewmodel

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.preference.PreferenceManager
import com.quarinor.Repository
import com.quarinor.model.response.success.ResponseFromBackend
import com.quarinor.model.response.success.StatusResponse
import com.quarinor.util.AuthenticationUtil
import com.quarinor.util.Status
import com.quarinor.util.isConnected
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.Response
import timber.log.Timber

class ScriptureViewModel(
    private val app: Application,
    private val repository: Repository,
) : AndroidViewModel(app) {
    /**
     * All lateinit fields must be assigned before any method runs. Otherwise access throws
     * UninitializedPropertyAccessException.
     */
    lateinit var coroutineScope: CoroutineScope
    lateinit var _result: MutableLiveData<StatusResponse?>
    lateinit var _status: MutableLiveData<Status>
    lateinit var status: LiveData<Status>
    lateinit var response: LiveData<ResponseFromBackend>

    companion object {
        // Null means not yet determined; true and false are set by the calls above.
        var isLanguageNotSaved: Boolean? = null
        var isResetProgressSuccess: Boolean? = null

    }

    // Sends only the first non-null profile field to the backend.
    fun updateProfile(
        context: Context,
        username: String?,
        fullName: String?,
        langApps: String?,
        langContent: String?,
        birthday: String?,
        gender: Int?,
        nationality: String?
    ) {
        coroutineScope.launch {
            try {
                _status.value = Status.LOADING
                // A null isResetProgressSuccess does not block; only an explicit false does. A
                // pending language change is marked unsaved, and observers of _result get an empty
                // StatusResponse.
                if (!isConnected(app) || isResetProgressSuccess == false) {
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
                // Any non-zero guest flag is treated like having no token.
                if (token == null || isGuest != 0) {
                    if (langApps != null) {
                        isLanguageNotSaved=true
                        _result.value=StatusResponse(null,"")
                    }
                    _status.value = Status.NOT_CONNECTED
                    return@launch
                }
                var response: Response<*>? = null
                // Branch order sets priority: fullName wins over every other field, and language
                // is sent only when both langApps and langContent are set. A lone langApps falls
                // through to the later fields.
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
                    gender != null -> {
                        response = withContext(Dispatchers.IO) { repository.updateGender(token, gender) }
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
                        // Reached when no branch matched. The catch below turns this into
                        // Status.FAILED.
                        throw NullPointerException()
                    }
                }
                _status.value = handleResponse(response)
                if (response != null && response.isSuccessful) {
                    isLanguageNotSaved = false
                } else if (response != null && response.code() == 401) {
                    // On 401 the call is repeated only if the token refresh reports SUCCESS. The
                    // repeat runs as a new launch and reads the token from preferences again.
                    val res = AuthenticationUtil().refreshToken(token, context, coroutineScope, repository)
                    if (res == Status.SUCCESS) {
                        updateProfile(context, username, fullName, langApps, langContent, birthday, gender, nationality)
                    }
                } else if (response?.message() == "The token has been blacklisted") {
                    // Repeats the whole update with the same arguments, re-reading the stored
                    // token.
                    updateProfile(context, username, fullName, langApps, langContent, birthday, gender, nationality)
                } else if (response != null && !response.isSuccessful) {
                    isLanguageNotSaved = true
                }
                // Error responses usually have no body, so _result becomes null. A body of another
                // type fails the cast and ends in the catch.
                _result.value = response?.body() as StatusResponse?
            } catch (e: Exception) {
                Timber.tag("updateProfile").e(e)
                _status.value = Status.FAILED
            }
        }
    }

    fun updateReadingTimeline(lastVisitDate: String?, context: Context?) {
        coroutineScope.launch {
            withContext(Dispatchers.IO) {
                repository.updateReadingTimeLine(
                    context,
                    lastVisitDate
                )
            }
        }
    }

}
