/*
 * Clears all reading progress on a background thread, given a Context as the first argument. It
 * zeroes two preference counters and the global progress row. It then visits only scriptures and
 * clauses that have progress and marks their read verses unread. Each changed level is written
 * back to Room and also cached as Gson JSON in default shared preferences, under keys built from
 * ids. Finally it rewrites the full scripture list and its old- and new-testament subsets.
 */
package com.quarinor.task

import android.content.Context
import android.os.AsyncTask

import androidx.preference.PreferenceManager

import com.quarinor.model.db.AppDatabase
import com.quarinor.model.response.success.Clause
import com.quarinor.model.response.success.Model
import com.quarinor.model.response.success.Scripture
import com.quarinor.model.response.success.Verse
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import timber.log.Timber

class ResetTask: AsyncTask<Any, Any, Any?>() {

    override fun doInBackground(vararg objects: Any?): Any {
        Timber.tag(ResetTask::class.java.simpleName).i("Start")
        var position = 0

        PreferenceManager.getDefaultSharedPreferences(objects[0] as Context).edit()
                .putInt("com.bibletag.util.isTodayHaveProgress", 0).apply()
        PreferenceManager.getDefaultSharedPreferences(objects[0] as Context).edit()
            .putInt("com.bibletag.util.SpeedCount", 0).apply()

        val database = AppDatabase.getInstance(objects[0] as Context)
        // position is always 0, so only the first global row is reset; an empty table throws
        // IndexOutOfBoundsException.
        val globalProgressModel = database.globalDataDao().getData()[position]
        globalProgressModel.apply {
            commitDays = 0
            newTestamentProgress = 0.0
            oldTestamentProgress = 0.0
            totalProgress = 0.0
        }
        // The zeroed model is also mirrored as JSON, so readers of the preference see the same
        // values as the database.
        database.globalDataDao().insert(globalProgressModel)
        val globalProgressJson = Gson().toJson(globalProgressModel)
        PreferenceManager.getDefaultSharedPreferences(objects[0] as Context)
            .edit().putString("com.bibletag.util.GlobalProgressModel", globalProgressJson).apply()

        var verseList: List<Verse>
        val allScripture = database.scriptureDao().getAllScriptures()
        val scriptureList: MutableList<Scripture> = arrayListOf()
        // scriptureList holds the same objects as allScripture, so zeroing them here also changes
        // what is serialized and inserted from allScripture at the end.
        for (scripture in allScripture)
            if (scripture.progress > 0) scriptureList.add(scripture)
        scriptureList.forEach { scripture ->
            scripture.progress = 0.0
            val clauseList = database.clauseDao().getClauses(scripture.id)
            val tempClauseList: MutableList<Clause> = arrayListOf()
            // tempClauseList shares its objects with clauseList, so the clause cache and insert
            // below carry the zeroed progress.
            for (clause in clauseList)
                if (clause.progress > 0) tempClauseList.add(clause)
            tempClauseList.forEach { clause ->
                clause.progress = 0.0
                verseList = database.verseDao().getVerses(scripture.id, clause.clause)
                val tempVerseList: MutableList<Verse> = arrayListOf()
                for (verse in verseList)
                    // Verses are reset in place inside verseList, so the whole clause list, read
                    // and unread, is cached and saved.
                    if (verse.isRead) tempVerseList.add(verse)
                tempVerseList.forEach { verse ->
                    verse.isRead = false
                    verse.counter = 0
                }
                // For scriptureId 3 and clause 5, the key ends in "3:5"; VerseTask writes the same
                // key format.
                val prefModelKey =
                    "com.bibletag.util.VersesModel" + clause.scriptureId + ":" + clause.clause
                val verseModel = Model(verseList)
                val verseString =
                    Gson().toJson(verseModel, object : TypeToken<Model<Verse?>?>() {}.type)
                PreferenceManager.getDefaultSharedPreferences(objects[0] as Context).edit()
                    .putString(prefModelKey, verseString).apply()
                // Only clauses that had progress get their verses rewritten; verses of other
                // clauses are not touched.
                database.verseDao().insertAll(verseList)
            }
            // The clause cache is rewritten for every scripture that had progress, including
            // clauses whose progress was already 0.
            val prefModelClauseKey = "com.bibletag.util.ClausesModel" + scripture.id
            val clauseModel = Model(clauseList)
            val jsonClause =
                Gson().toJson(clauseModel, object : TypeToken<Model<Clause?>?>() {}.type)
            PreferenceManager.getDefaultSharedPreferences(objects[0] as Context)
                    .edit().putString(prefModelClauseKey, jsonClause).apply()
            database.clauseDao().insertAll(clauseList)
        }
        // Unlike the other caches, the full list is serialized as a plain List, not wrapped in
        // Model.
        val jsonAllScripture = Gson().toJson(allScripture,
                object : TypeToken<List<Scripture>>() {}.type)
        PreferenceManager.getDefaultSharedPreferences(objects[0] as Context)
            .edit().putString("com.bibletag.util.AllScriptureModel", jsonAllScripture).apply()
        val itemOldTestamentScripture: MutableList<Scripture> = ArrayList()
        for (scripture in allScripture)
            // testamentId 1 goes to the old cache and 2 to the new; any other value appears only
            // in the full list.
            if (scripture.testamentId == 1) itemOldTestamentScripture.add(scripture)
        val modelOldTestamentScripture = Model(itemOldTestamentScripture)
        val jsonModelOldScripture = Gson().toJson(modelOldTestamentScripture,
                object : TypeToken<Model<Scripture?>?>() {}.type)
        PreferenceManager.getDefaultSharedPreferences(objects[0] as Context)
                .edit().putString("com.bibletag.util.OldScriptureModel",
                    jsonModelOldScripture).apply()
        val itemNewTestamentScripture: MutableList<Scripture> = ArrayList()
        for (scripture in allScripture)
            if (scripture.testamentId == 2) itemNewTestamentScripture.add(scripture)
        val modelNewTestamentScripture = Model(itemNewTestamentScripture)
        val jsonModelNewScripture = Gson().toJson(modelNewTestamentScripture,
                object : TypeToken<Model<Scripture?>?>() {}.type)
        PreferenceManager.getDefaultSharedPreferences(objects[0] as Context)
                .edit().putString("com.bibletag.util.NewScriptureModel",
                    jsonModelNewScripture).apply()
        // Persisting all scriptures last stores the zeroed progress of every changed scripture in
        // one insertAll call.
        database.scriptureDao().insertAll(allScripture)
        Timber.tag(ResetTask::class.java.simpleName).i("Finish")
        return "Success"
    }
}
