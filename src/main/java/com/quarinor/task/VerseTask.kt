/*
 * Rebuilds the per-clause verse caches in default shared preferences from the database, given a
 * Context as the first argument. For each clause it loads that clause's verses and stores them as
 * Gson JSON of a Model, using the same key format as ResetTask. If a clause has no verses, its
 * existing preference entry is left unchanged.
 */
package com.quarinor.task

import android.content.Context
import android.os.AsyncTask

import androidx.preference.PreferenceManager

import com.quarinor.model.db.AppDatabase
import com.quarinor.model.response.success.Model
import com.quarinor.model.response.success.Verse
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import timber.log.Timber

class VerseTask: AsyncTask<Any, Any, Any>() {

    override fun doInBackground(vararg params: Any): Any {
        Timber.tag(VerseTask::class.java.simpleName).i("Start")
        val database = AppDatabase.getInstance(params[0] as Context)
        // Each clause costs one database query and one preference edit, so the work grows with the
        // number of clauses.
        for (clause in database.clauseDao().getAllClause()){
            val verses = database.verseDao().getVerses(clause.scriptureId, clause.clause)
            if (verses.isNotEmpty()){
                PreferenceManager.getDefaultSharedPreferences(params[0] as Context).edit()
                    .putString("com.bibletag.util.VersesModel"+clause.scriptureId+":"+clause.clause,
                        Gson().toJson(Model(verses), object : TypeToken<Model<Verse?>?>() {}.type)
                    ).apply()
            }
        }
        Timber.tag(VerseTask::class.java.simpleName).i("Finish")
        return ""
    }
}
