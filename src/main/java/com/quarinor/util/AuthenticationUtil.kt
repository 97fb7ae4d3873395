/*
 * Refreshes the access token through the repository and reports the outcome as a Status, blocking
 * the calling thread until the exchange ends. When a successful response body carries an access
 * token, that token is written to default shared preferences under the token key, and the retry
 * path reads it back from that same key. Server errors may retry by calling refreshToken
 * recursively with the stored token. Other failed responses map to UNAUTHENTICATED, and any thrown
 * exception maps to FAILED.
 */
package com.quarinor.util

import android.content.Context
import androidx.preference.PreferenceManager
import com.quarinor.Repository
import com.quarinor.model.response.success.ResponseFromBackend
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import timber.log.Timber

class AuthenticationUtil {
    fun refreshToken(
        token: String,
        context: Context,
        coroutineScope: CoroutineScope,
        accessRepository: Repository
    ): Status {
        // Stays LOADING if the repository returns null, since no branch below assigns status in
        // that case.
        var status = Status.LOADING
        // Runs to the end before returning, so callers get the outcome, not LOADING.
        runBlocking {
            try {
                // Without a connection, no request is sent.
                if (!isConnected(context)) {
                    status =
                        Status.NOT_CONNECTED
                    return@runBlocking
                }
                // The network call runs on the IO dispatcher while runBlocking waits for it.
                val response =
                    withContext(Dispatchers.IO) { accessRepository.refreshToken(token) }
                if (response == null || response.isSuccessful) {
                    if (response != null && response.isSuccessful) {
                        Timber.tag("REFREASHTOKEN").i("Success")
                        status = Status.SUCCESS
                    }
                } else {
                    // For 500 and above, a retry happens only when the raw message is exactly the
                    // blacklisted text and another token has been stored since; anything else is
                    // FAILED.
                    if (response.raw().code >= 500) {
                        Timber.tag("REFREASHTOKEN").i("Fail")
                        val storedToken = PreferenceManager.getDefaultSharedPreferences(context)
                            .getString("com.bibletag.util.token", null)
                        // Example: a 503 whose raw message is exactly the blacklisted text, with a
                        // stored token that differs from the one passed, returns whatever the
                        // recursive call made with the stored token yields.
                        status =
                            if (response.raw().message == "The token has been blacklisted" && storedToken != null && storedToken != token) refreshToken(
                                storedToken,
                                context,
                                coroutineScope,
                                accessRepository
                            ) else Status.FAILED
                    } else {
                        val gson = Gson()
                        // A missing error body throws here, and the catch below turns that into
                        // FAILED.
                        val errorResponse =
                            gson.fromJson(
                                response.errorBody()?.charStream() ?: throw NullPointerException(),
                                ResponseFromBackend::class.java
                            )
                        // Too many requests: wait and try again
                        if (response.raw().code == 429) {
                            delay(3000)
                            refreshToken(
                                token,
                                context,
                                coroutineScope,
                                accessRepository
                            )
                        }
                        Timber.tag("REFREASHTOKEN").i(response.raw().code.toString())
                        status =
                            Status.UNAUTHENTICATED
                    }
                }
                // Error responses have no parsed body, so only a successful response can store a
                // token. The write uses apply and finishes asynchronously.
                response?.body()?.accessToken?.let { accessToken ->
                    // setting access token to preference
                    val editor = PreferenceManager.getDefaultSharedPreferences(context).edit()
                    editor.putString("com.bibletag.util.token", accessToken)
                    editor.apply()
                }
            } catch (e: Exception) {
                Timber.tag("refreshToken").i(e)
                status = Status.FAILED
            }
        }
        return status
    }
}
