package com.quarinor.viewmodel

import android.content.Context
import androidx.preference.PreferenceManager
import com.quarinor.util.AuthenticationUtil
import com.quarinor.util.Status
import com.quarinor.util.capitalizeFully
import com.quarinor.util.isConnected
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import timber.log.Timber
import java.util.LinkedList
import java.util.Queue

suspend fun ScriptureViewModel.getLatestLog(context: Context?, refreshData: Boolean=false) {
    try {
        _status.value = Status.LOADING
        // Only an explicit false blocks the request; a null flag lets it through.
        if (isConnected(app) && ScriptureViewModel.isResetProgressSuccess != false) {
            val preference = PreferenceManager.getDefaultSharedPreferences(context)
            val token = preference.getString("com.bibletag.util.token", null)
            // Without a stored token the server is never called.
            if (token == null) {
                _status.value = Status.NOT_CONNECTED
                return
            } else {
                // An unset guest flag reads as 0, so the fetch goes ahead. Any other value reports
                // NOT_CONNECTED.
                val isGuest = PreferenceManager.getDefaultSharedPreferences(app).getInt("com.bibletag.util.IsGuest",0)

                if(isGuest == 0) {
                    val response = repository.getLatestLog(token)
                    _status.value = handleResponse(response)
                    if (response != null && response.raw().code == 401) {
                        // The retry reads the token from preferences again instead of reusing this
                        // one. It runs only when the refresh reports SUCCESS.
                        if (AuthenticationUtil().refreshToken(token, context, coroutineScope, repository) == Status.SUCCESS) {
                            getLatestLog(context)
                        }
                    }
                    else if (response?.raw()?.message == "The token has been blacklisted") {
                        // The retry also re-reads the stored token, with refreshData back at its
                        // default of false.
                        getLatestLog(context)
                    }
                    else if (response != null && response.isSuccessful) {
                        response.body() ?.let { it ->
                            val typeToken = object : TypeToken<Queue<String?>?>() {}.type
                            val preferences = PreferenceManager.getDefaultSharedPreferences(app)
                            val json: String? = preferences.getString("com.bibletag.util.Queue", null)
                            val existingQueue: Queue<String>? = Gson().fromJson(json, typeToken)
                            var matchingStr: String? = null
                            if (existingQueue != null) {
                                // Entries are joined newest first, each followed by a newline,
                                // after a leading newline.
                                val stringBuilder = StringBuilder().append("\n")
                                for (str in existingQueue.reversed()) {
                                    stringBuilder.append(str)
                                    stringBuilder.append("\n")
                                }
                                matchingStr = stringBuilder.toString()
                            }

                            // Without a stored queue the logs are always rebuilt
                            var isRefreshNeeded = matchingStr == null
                            // This is a substring check. Any fetched detail found anywhere in the
                            // stored text flags a refresh.
                            matchingStr?.let { str -> it.data.forEach { log -> if (str.contains(log.detail)) isRefreshNeeded = true } }

                            if ((isRefreshNeeded || refreshData) && it.data.isNotEmpty()) {
                                val preferenceManager =
                                    PreferenceManager.getDefaultSharedPreferences(context)
                                val editor = preferenceManager.edit()
                                // Clearing first makes the rebuild start empty. Gson reads "" as
                                // null, which becomes a new LinkedList below.
                                editor.putString("com.bibletag.util.Queue", "")
                                editor.apply()
                                // Adding in reverse leaves the first items of data at the tail of
                                // the queue. Example: a,b,c,d leaves c,b,a.
                                it.data.reversed().forEach {
                                    var existingQueue: Queue<String>?
                                    val log = capitalizeFully(it.detail)
                                    val logsTypeToken = object : TypeToken<Queue<String>>() {}.type
                                    val preferenceManager =
                                        PreferenceManager.getDefaultSharedPreferences(context)
                                    // Reading back each time works because apply() updates the
                                    // in-memory preferences at once.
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
                    response?.body()?.let {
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
        // Any exception, including one from a recursive retry, ends as FAILED.
        _status.value = Status.FAILED
    }
}
