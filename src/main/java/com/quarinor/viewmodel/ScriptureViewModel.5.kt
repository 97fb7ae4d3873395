package com.quarinor.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.preference.PreferenceManager
import com.quarinor.Repository
import com.quarinor.database.AppDatabase
import com.quarinor.model.response.success.Clause
import com.quarinor.model.response.success.Model
import com.quarinor.model.response.success.ResponseFromBackend
import com.quarinor.model.response.success.Scripture
import com.quarinor.model.response.success.Verse
import com.quarinor.network.Api
import com.quarinor.util.AuthenticationUtil
import com.quarinor.util.PreferenceUtil
import com.quarinor.util.Status
import com.quarinor.util.capitalizeFully
import com.quarinor.util.isConnected
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import timber.log.Timber

class ScriptureViewModel(application: Application): AndroidViewModel(application) {

    companion object {

        var isResetProgressSuccess: Boolean? = null
    }

    private val repository: Repository =
        Repository(
            AppDatabase.getInstance(application).scriptureDao,
            AppDatabase.getInstance(application).clauseDao,
            AppDatabase.getInstance(application).verseDao,
            Api())

    private val app = application
    /**
     * Main dispatcher because LiveData.value must be set on the main thread.
     */
    private val coroutineScope = CoroutineScope(Dispatchers.Main)

    val response: LiveData<ResponseFromBackend> = MutableLiveData()

    private val _oldScriptures = MutableLiveData<Model<Scripture>>()
    val oldScriptures: LiveData<Model<Scripture>> get() = _oldScriptures

    private val _newScriptures = MutableLiveData<Model<Scripture>>()
    val newScriptures: LiveData<Model<Scripture>> get() = _newScriptures

    val clause: LiveData<Model<Clause>> = MutableLiveData()

    private val _status: MutableLiveData<Status> = MutableLiveData(Status.SUCCESS)
    val status: LiveData<Status> = _status

    fun getScriptures(testamentId: Int) {

        coroutineScope.launch {

            try {

                _status.value = Status.LOADING

                // The flag lives in the companion object, so it is shared by every instance; only
                // false blocks the fetch, while null or true let it proceed.
                if(!isConnected(application = app) || isResetProgressSuccess == false) {

                    _status.value = Status.NOT_CONNECTED

                    return@launch
                }

                val token = PreferenceManager.getDefaultSharedPreferences(app).getString(
                    "com.bibletag.util.token",
                    null
                )

                // A missing token or a non-zero guest flag both report NOT_CONNECTED, so guests
                // never reach the backend.
                if(token == null || PreferenceManager.getDefaultSharedPreferences(app).getInt("com.bibletag.util.IsGuest", 0) != 0) {

                    _status.value = Status.NOT_CONNECTED

                    return@launch
                }

                val response = repository.getScriptures(token, testamentId)

                _status.value = handleResponse(response)

                if (response == null || !response.isSuccessful) {

                    if(response?.raw()?.code() == 401) {

                        // On 401 the token is refreshed, and the request is retried only when the
                        // refresh reports SUCCESS; otherwise the status from handleResponse stays.
                        val status = AuthenticationUtil().refreshToken(token, app, coroutineScope, repository)

                        if (status == Status.SUCCESS) {

                            getScriptures(testamentId)
                        }

                        return@launch
                    }

                    if(response?.raw()?.message() == "The token has been blacklisted") {

                        getScriptures(testamentId)
                    }

                    return@launch
                }

                val model = response.body() ?: return@launch

                val localScriptures = repository.getScriptures(testamentId)

                var isFail = false

                // The local data is only updated when the backend reports more progress.
                model.data.zip(localScriptures).forEach { (scripture, localScripture) ->
                    scripture.scripture = capitalizeFully(scripture.scripture)
                    // zip pairs entries by position and stops at the shorter list, so with no
                    // local rows nothing is compared and the method returns early without touching
                    // LiveData or preferences.
                    if (scripture.progress > localScripture.progress) {
                        isFail = true
                    }
                }

                if (!isFail) return@launch

                if(model.data.isNotEmpty()) repository.updateScripture(model.data)

                model.data.forEach { scripture ->

                    if(scripture.progress == 100.0) {

                        repository.setIsReadPerScripture(scripture.id, true)

                        repository.getClauses(scripture.id).forEach { clause ->

                            repository.updateClauseProgress(clause.scriptureId, clause.clause, 100.0)

                            val verses = repository.getVerses(app, clause.scriptureId, clause.clause)

                            PreferenceUtil().setData(
                                app,
                                "com.bibletag.util.VersesModel${clause.scriptureId}:${clause.clause}",
                                Gson().toJson(verses, object: TypeToken<List<Verse>>() {}.type))

                        }

                        // Clauses are read again after the progress updates above, so the cached
                        // model carries the new values.
                        val clauses = repository.getClauses(scripture.id)

                        PreferenceUtil().setData(
                            application = app,
                            key = "com.bibletag.util.ClausesModel${scripture.id}",
                            data = Gson().toJson(Model(clauses), object: TypeToken<Model<Clause>>() {}.type))

                    }
                }

                // Only 1 selects the old list; any other id fills the new one.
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

                // Any exception, including one from the database or Gson, ends as FAILED.
                Timber.tag("getOldScriptures").e(cause)
                _status.value = Status.FAILED
            }
        }
    }

}
