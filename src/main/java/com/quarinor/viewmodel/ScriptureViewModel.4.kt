package com.quarinor.viewmodel

import android.app.Application
import android.content.Context
import androidx.core.content.edit
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.preference.PreferenceManager
import com.quarinor.Repository
import com.quarinor.model.response.success.GlobalProgressModel
import com.quarinor.model.response.success.ResponseFromBackend
import com.quarinor.util.AuthenticationUtil
import com.quarinor.util.Status
import com.quarinor.util.isConnected
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import timber.log.Timber

class ScriptureViewModel(val app: Application, val repository: Repository): AndroidViewModel(app) {

    companion object {
        @JvmField
        var isResetProgressSuccess: Boolean? = null
    }

    /**
     * Main dispatcher keeps the LiveData value assignments on the main thread.
     */
    val coroutineScope = CoroutineScope(Dispatchers.Main)

    val _home: MutableLiveData<GlobalProgressModel> = MutableLiveData<GlobalProgressModel>()

    val response: LiveData<ResponseFromBackend> = MutableLiveData<ResponseFromBackend>()


    val _status: MutableLiveData<Status> = MutableLiveData<Status>()
    val status: LiveData<Status>
        get() = _status


    fun getHomeData(context: Context) {
        coroutineScope.launch {
            try {
                _status.value =
                    Status.LOADING
                // Only an explicit false skips the network; null (no reset outcome yet) and true
                // both allow the fetch.
                if ((isConnected(app)) &&
                    isResetProgressSuccess != false
                ) {

                    val token =
                        PreferenceManager.getDefaultSharedPreferences(context).getString("com.bibletag.util.token", null)
                    // A stored token with the guest flag at 0, which is also its default, counts
                    // as a signed-in user.
                    if ((token != null) && (PreferenceManager.getDefaultSharedPreferences(app).getInt("com.bibletag.util.IsGuest", 0) == 0)) {
                        val homeDataResponse = repository.getHomeData(token)
                        _status.value = handleResponse(homeDataResponse)
                        if (homeDataResponse == null || !homeDataResponse.isSuccessful) {
                            if ((homeDataResponse != null) && (homeDataResponse.code() == 401)
                            ) {
                                // On 401 the whole fetch is repeated only if the refresh reports
                                // SUCCESS, so the next call reads the token again from
                                // preferences.
                                if (AuthenticationUtil().refreshToken(token,context,coroutineScope,repository) == Status.SUCCESS) {
                                    getHomeData(context)
                                }
                            }else if (homeDataResponse != null && homeDataResponse.message() == "The token has been blacklisted"){
                                // This retry runs without a refresh and reads the stored token
                                // again.
                                getHomeData(context)
                            }
                        } else  {
                            val body = homeDataResponse.body()
                            if (body != null) {
                                var globalData = repository.getGlobalData()
                                _home.value = body!!
                                // Backend progress replaces the cache only when it is not lower
                                // than the cached first row, so older server data never overwrites
                                // newer local progress.
                                if (body.totalProgress >= globalData[0].totalProgress){
                                    repository.addGlobalData(body!!)
                                    val gsonObject = Gson().toJson(body)
                                    val localSharedPref = PreferenceManager.getDefaultSharedPreferences(context)
                                    localSharedPref.edit {
                                        putString("com.bibletag.util.GlobalProgressModel", gsonObject)
                                    }
                                }

                            }
                        }
                        isSaveProgressQueued()
                    } else {

                        // Returns also cached data when no authentication
                        _status.value = Status.NOT_CONNECTED
                    }

                    // The cached first row is published on every connected path, including after a
                    // successful fetch.
                    var globalData = repository.getGlobalData()
                    _home.value = globalData[0]
                } else{

                    var globalData = repository.getGlobalData()
                    _home.value = globalData[0]

                    _status.value = Status.NOT_CONNECTED
                }
            } catch (e: java.lang.Exception) {
                Timber.tag("getHomeData").e(e)
                _status.value = Status.FAILED
            }
        }
    }

}
