package com.quarinor.viewmodel

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.preference.PreferenceManager
import com.quarinor.Repository
import com.quarinor.model.response.success.Model
import com.quarinor.model.response.success.ResponseFromBackend
import com.quarinor.model.response.success.Verse
import com.quarinor.util.AuthenticationUtil
import com.quarinor.util.Status
import com.quarinor.util.isConnected
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import timber.log.Timber

class ScriptureViewModel(application: Application): AndroidViewModel(application){
    private lateinit var repository: Repository
    private lateinit var app: Application
    private lateinit var coroutineScope: CoroutineScope
    lateinit var response: LiveData<ResponseFromBackend>

    private val _verses = MutableLiveData<Model<Verse>>()

    private val _status = MutableLiveData<Status>()
    val status: LiveData<Status> = _status

    companion object {
        @JvmField
        var isResetProgressSuccess: Boolean? = null
    }

    fun getVerses(context: Context, scriptureId:Int, clausesId:Int) {
        coroutineScope.launch {
            var status = Status.NOT_CONNECTED
            try {

                _status.value = Status.LOADING
                // Only an explicit false blocks the network fetch; null (not yet known) and true
                // both allow it.
                if (app.isConnected && isResetProgressSuccess != false) {
                    val token = PreferenceManager.getDefaultSharedPreferences(context)
                        .getString("com.bibletag.util.token", null)
                    // Network fetch needs a stored token and the guest flag at 0; otherwise the
                    // status falls back to NOT_CONNECTED and only local verses are published.
                    if (token != null && PreferenceManager.getDefaultSharedPreferences(
                            app
                        ).getInt("com.bibletag.util.IsGuest", 0) == 0
                    ) {
                        val response = repository.getVerses(token, scriptureId, clausesId)
                        _status.value = handleResponse(response)
                        if (response == null || !response.isSuccessful) {
                            if (response != null && response.raw().code() == 401) {
                                // On 401 the request is retried only when the token refresh
                                // reports SUCCESS; the retry starts a fresh coroutine through
                                // getVerses.
                                if (AuthenticationUtil().refreshToken(
                                        token,
                                        context,
                                        coroutineScope,
                                        repository
                                    ) == Status.SUCCESS
                                ) {
                                    getVerses(context, scriptureId, clausesId)
                                }
                            } else if (response?.raw()?.message() == "The token has been blacklisted") {
                                // This message is matched exactly, and the retry happens without a
                                // token refresh.
                                getVerses(context, scriptureId, clausesId)
                            }
                        } else {
                            val body = response.body() as Model<Verse>?
                            body?.let {
                                val modelFromDb =
                                    repository.getVerses(context, scriptureId, clausesId)
                                val readDb = modelFromDb.data.filter { it.isRead }
                                val readApi = body.data.filter { it.isRead }
                                // The server knows of more read verses than the local copy
                                if (readApi.size > readDb.size) {
                                    if (body.data.isNotEmpty()) {
                                        repository.updateVerse(body.data)
                                    }

                                    // Observers may see this value briefly, since the stored copy
                                    // read below replaces it.
                                    _verses.value = body

                                    // For example, scriptureId 3 and clausesId 7 give
                                    // "com.bibletag.util.VersesModel3:7".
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
                                    // apply() writes to disk in the background and does not wait
                                    // for the write.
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
                // Any exception skips the final local publish, so observers keep the previous
                // verses.
                _status.value = Status.FAILED
            }
        }
    }

}
