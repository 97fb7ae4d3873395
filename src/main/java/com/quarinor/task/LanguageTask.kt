/*
 * Sends the user's stored UI locale (default "en") and content locale (default "in") to the server
 * through Repository.updateLanguage, but only when a token is stored and the device is connected.
 * runBlocking holds the AsyncTask worker thread until the call finishes. The outcome goes into the
 * static ScriptureViewModel.isLanguageNotSaved flag.
 */
package com.quarinor.task

import android.content.Context
import android.os.AsyncTask

import androidx.preference.PreferenceManager

import com.quarinor.Repository
import com.quarinor.model.db.AppDatabase
import com.quarinor.util.isConnected
import com.quarinor.viewmodel.ScriptureViewModel

import kotlinx.coroutines.runBlocking

import timber.log.Timber

class LanguageTask: AsyncTask<Any, Any, Any?>() {

    override fun doInBackground(vararg objects: Any?): Any {
        // The first execute argument must be a Context; any other type throws ClassCastException,
        // and calling with no arguments throws an index error.
        val context = objects[0] as Context

        val database = AppDatabase.getInstance(context)
        val repository = Repository(database)
        val locale = PreferenceManager.getDefaultSharedPreferences(context)
            .getString("com.bibletag.util.Locale", "en")!!
        val contentLocale = PreferenceManager.getDefaultSharedPreferences(context)
            .getString("com.bibletag.util.Locale.Content", "in")!!
        val token = PreferenceManager.getDefaultSharedPreferences(context)
            .getString("com.bibletag.util.token", null)

        runBlocking {
            try {
                // With no token or no connection, the flag is left unchanged and keeps its earlier
                // value.
                if (token == null || !isConnected(context)) return@runBlocking
                val response = repository.updateLanguage(token, locale, contentLocale)
                // The flag is true when the response is null or not successful.
                ScriptureViewModel.isLanguageNotSaved =
                    response == null || !response.isSuccessful
            }catch (e: Exception){
                // Any thrown exception, network or parsing, also counts as not saved.
                ScriptureViewModel.isLanguageNotSaved = true
                Timber.tag(LanguageTask::class.java.simpleName).e(e)
            }
        }
        return ""
    }
}
