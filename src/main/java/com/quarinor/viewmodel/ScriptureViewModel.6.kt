package com.quarinor.viewmodel

import android.app.Application
import android.content.Context

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.preference.PreferenceManager

import com.quarinor.Repository
import com.quarinor.model.response.success.ReadingTimeLine
import com.quarinor.model.response.success.ResponseFromBackend
import com.quarinor.util.AuthenticationUtil
import com.quarinor.util.Status
import com.quarinor.util.isConnected
import com.google.gson.Gson

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import timber.log.Timber

class ScriptureViewModel(application: Application) : AndroidViewModel(application) {

    var app = application
    private lateinit var repository: Repository
    private lateinit var response: LiveData<ResponseFromBackend>

    private lateinit var _status: MutableLiveData<Status>
    val status: LiveData<Status>

    private lateinit var coroutineScope: CoroutineScope

    private var _timeline = MutableLiveData<ReadingTimeLine>()

    companion object {
        @JvmField
        var isResetProgressSuccess: Boolean? = null
    }


    fun getTimeLine(context: Context, year: Int, month: Int) {
        coroutineScope.launch {

            try {
                _status.value = Status.LOADING
                // Only an explicit false from the last progress reset blocks the fetch; null (not
                // yet known) and true both let it proceed.
                if (!app.isConnected || isResetProgressSuccess == false) {
                    _status.value = Status.NOT_CONNECTED
                } else {

                    val token = PreferenceManager.getDefaultSharedPreferences(context)
                        .getString("com.bibletag.util.token", null)

                    // The guest flag defaults to 0 when absent, so only a stored non-zero value
                    // marks a guest and skips the network call.
                    if (token != null && PreferenceManager.getDefaultSharedPreferences(app)
                            .getInt("com.bibletag.util.IsGuest", 0) == 0
                    ) {
                        // Start the network call in the IO dispatcher
                        val response = repository.getTimeLine(token, year, month)
                        _status.value = handleResponse(response)

                        if (response == null || !response.isSuccessful) {
                            // A 401 refreshes the token and, if that succeeds, repeats the whole
                            // fetch from the start.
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
                                // With no local rows, the remote timeline is always stored.
                                if (oldData.data.isEmpty()) {
                                    needUpdate = true
                                } else {
                                    // Entries are paired by index, stopping at the shorter list. A
                                    // null details counts as length 0, so new "abc" against old
                                    // "ab" (3 > 2) forces an update.
                                    readingTimeLine.data.zip(oldData.data) { new, old ->
                                        if ((new.details?.length ?: 0) > (old.details?.length ?: 0)) {
                                            needUpdate = true
                                        }
                                    }
                                }
                                if (needUpdate) {
                                    repository.insertReadingTimeLine(readingTimeLine.data)
                                    _timeline.value = readingTimeLine
                                    // Year and month are appended as digits with no separator:
                                    // year 10 and month 3 give the suffix "103".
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

                // This runs after every branch, including offline and guest, so the timeline
                // always ends up as the locally stored data.
                _timeline.value = repository.getReadingTimeLine(year,  month, context)

            } catch (e: Exception) {
                Timber.tag("getTimeLine").e(e)
                _status.value =  Status.FAILED
            }
        }

    }

}
