package com.quarinor.viewmodel

import androidx.preference.PreferenceManager
import com.quarinor.util.Status
import com.quarinor.util.isConnected
import timber.log.Timber

suspend fun ScriptureViewModel.login(email: String, password: String, ) {
    try {
        _status.value = Status.LOADING
        // Only an explicit false blocks login; a null flag lets it through.
        if (isConnected(app) && ScriptureViewModel.isResetProgressSuccess != false) {
            val preference = PreferenceManager.getDefaultSharedPreferences(app)
            val token = preference.getString("com.bibletag.util.token", null)
            // Login is attempted only when some token is already stored.
            if (token == null) {
                _status.value = Status.NOT_CONNECTED
                return
            } else {
                val response = repository.login(email, password)

                if (response != null && response.isSuccessful) {
                    response.body()?.let { body ->
                        val newToken = body.accessToken
                        val preference = PreferenceManager.getDefaultSharedPreferences(app)
                        val editor = preference.edit()

                        // The new access token replaces the stored one before the status is
                        // published.
                        editor.putString("com.bibletag.util.token", newToken)
                        editor.apply()
                    }
                }
                // Status and auth are set for failed responses too. Auth is null when there is no
                // body.
                _status.value = handleResponse(response)
                _auth.value = response?.body()
            }
        } else {
            _status.value = Status.NOT_CONNECTED
        }
    } catch (e: Exception) {
        // Exceptions are only logged, so _status keeps the LOADING value set above.
        Timber.tag("login").i(e)
    }

}
