package com.quarinor.viewmodel

import android.app.Application
import android.content.Context
import android.os.AsyncTask
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.preference.PreferenceManager
import com.quarinor.R
import com.quarinor.Repository
import com.quarinor.model.response.success.ResponseFromBackend
import com.quarinor.model.response.success.StatusResponse
import com.quarinor.util.AuthenticationUtil
import com.quarinor.util.Status
import com.quarinor.util.Util
import com.quarinor.util.isConnected
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import timber.log.Timber

class ScriptureViewModel(application: Application) :
    AndroidViewModel(application) {

    /**
     * resetProgress polls this each second and holds the reset until it is zero or below.
     */
    var sendOfflineProgress = 0

    private val app: Application = application

    private val viewModelJob = Job()

    /**
     * Runs on the main thread so LiveData can be set with value; onCleared cancels this job, which
     * also stops the one-second polling loops below.
     */
    private val coroutineScope = CoroutineScope(viewModelJob + Dispatchers.Main)

    /* variable for repository */
    private val repository : Repository = Repository(application)

    private val _response = MutableLiveData<ResponseFromBackend>()

    val response : LiveData<ResponseFromBackend>
        get() = _response

    private val _result = MutableLiveData<StatusResponse>()

    private val _status = MutableLiveData<Status>()

    val status : LiveData<Status>
    get() = _status

    fun logout(context: Context) {
        coroutineScope.launch {
            try {
                _status.value = Status.LOADING

                if(!(context.isConnected())) {
                    _status.value = Status.NOT_CONNECTED
                    return@launch
                }

                val preferenceManager = PreferenceManager.getDefaultSharedPreferences(context)

                // With no stored token the coroutine ends here and status stays LOADING.
                val token = preferenceManager.getString("com.bibletag.util.token", null)?:return@launch

                var isGuest =
                        PreferenceManager.getDefaultSharedPreferences(app).getInt("com.bibletag.util.IsGuest",0)

                // Guest accounts are not logged out on the backend; status also stays LOADING.
                if (isGuest != 0) return@launch

                val response = repository.logout(token)

                _status.value = handleResponse(response)

                if(response?.isSuccessful == true) {
                    repository.cancelAllRequest()
                } else {
                    if (response?.code() == 401) {
                       // A 401 triggers a token refresh, and logout restarts only if the refresh
                       // succeeds.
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


    override fun onCleared() {
        viewModelJob.cancel()
        clearValue()
    }

    fun resetProgress(context: Context) {

        // Waits until the running reset task has finished, then reports the reset
        suspend fun checkStatus(){
            // Checks once per second until the reset task reports FINISHED.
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
                if(!(app.isConnected())) {
                    isResetProgressSuccess = false
                    checkStatus()
                    return@launch
                }

                val token = PreferenceManager.getDefaultSharedPreferences(context)
                    .getString("com.bibletag.util.token", null)
                val progressStatusList = repository
                    .getAllProgressInDB()

                // While progress rows remain in the database, the reset waits until
                // sendOfflineProgress reaches zero, then starts over so the rows are read again.
                if (!progressStatusList.isEmpty()) {
                    isSaveProgressQueued()
                    while (true) {
                        if(sendOfflineProgress <= 0){
                            break
                        }
                           delay(1000)

                    }

                    return@launch  resetProgress(context)
                }

                if (token != null) {

                    val response = repository.resetProgress(token)

                    // Null when no response came back, so this is true, false or null.
                    isResetProgressSuccess = response?.isSuccessful

                    if(response?.isSuccessful == true) _response.value = ResponseFromBackend(context.getString(R.string.progress_was_reset))

                    // A 401 refreshes the token and retries the reset only on success.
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



    companion object {
         /**
          * Shared by every instance; null until a reset has been attempted, false after a failed
          * or skipped one.
          */
         var isResetProgressSuccess: Boolean? = null
    }

}
