/*
 * Turns the bundled scripture JSON into database rows and preference caches in one pass.
 * PrepopulateDatabaseAction is a ()->Unit, so prepopulateDatabase can hand it to ioThread. invoke
 * reads the content locale from preferences, loads the matching asset through getJsonFromAssets,
 * parses it with the shared Moshi type and builds Verse, Clause and Scripture lists. Those lists
 * are inserted before any cache is written, because the name-string cache is read back from the
 * database. It then seeds one GlobalProgressModel row when none exists, fills the testament and
 * model caches that saveString and changeLanguageData read, and starts VerseTask last.
 */
package com.quarinor.util

import android.content.Context

import androidx.preference.PreferenceManager

import com.quarinor.model.db.AppDatabase
import com.quarinor.model.db.Scriptures
import com.quarinor.model.response.success.Clause
import com.quarinor.model.response.success.GlobalProgressModel
import com.quarinor.model.response.success.Model
import com.quarinor.model.response.success.Scripture
import com.quarinor.model.response.success.Verse
import com.quarinor.network.moshi
import com.quarinor.task.VerseTask
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.lang.reflect.Type
import java.util.ArrayList
import java.util.Locale

import timber.log.Timber

class PrepopulateDatabaseAction(private val context: Context):()->Unit {

    override fun invoke() {
        // Everything below runs in the database's apply scope, so verseDao(), clauseDao() and the
        // other DAO calls resolve on it.
        AppDatabase.getInstance(context)?.apply {
            // The locale key defaults to "in"; getJsonFromAssets maps "in" to one asset and every
            // other value to the other.
            val data =
                getJsonFromAssets(
                    context, PreferenceManager.getDefaultSharedPreferences(context).getString(
                        "com.bibletag.util.Locale.Content",
                        "in"
                    )!!
                )
            // data is null when the asset cannot be read, and then nothing is inserted or cached.
            data?.apply {
                val dataAdapter = moshi.adapter<Any>(type)
                val verses = ArrayList<Verse>()
                val clauses = ArrayList<Clause>()
                val scripturesList = mutableListOf<Scripture>()
                (dataAdapter?.fromJson(this.trimIndent()) as Scriptures?)
                    ?.apply {
                        // The lambda's data shadows the outer JSON string: here it is one parsed
                        // book with its clauses.
                        this.data?.forEach { data ->
                            data.clauses.forEach { dataClause ->

                                for (i in 1..dataClause.verses) {
                                    verses.add(
                                        Verse(
                                            data.id,
                                            data.testamentId,
                                            data.id,
                                            dataClause.id,
                                            i,
                                            false,
                                            0
                                        )
                                    )
                                }
                                clauses.add(
                                    Clause(
                                        data.id,
                                        dataClause.id,
                                        0.0
                                    )
                                )
                            }
                            scripturesList.add(
                                Scripture(
                                    data.id,
                                    data.testamentId,
                                    data.name.capitalizeFully(),
                                    data.abbreviation,
                                    0.0
                                )
                            )
                        }

                        // Inserts run before getAllScriptureString below, which reads the names
                        // back from the scripture table.
                        verseDao().insertAll(verses)
                        clauseDao().insertAll(clauses)
                        scriptureDao().insertAll(scripturesList)

                        // Seeding only when the table is empty keeps an existing progress row on a
                        // rerun. The same object, dated with today's yyyy-MM-dd string, is also
                        // stored as JSON under the GlobalProgressModel key, which
                        // changeLanguageData reads back for joinAt.
                        if (globalDataDao().getData().isEmpty()) {
                            val globalData =
                                GlobalProgressModel("", "", null, 0,
                                    null, null, null,
                                    DateUtils.todayDate("yyyy-MM-dd", context), "in", "en", "", null, 0.0, 0.0, 0.0).also {
                                    globalDataDao().insert(it)
                            }
                            val global = Gson().toJson(globalData)
                            PreferenceManager.getDefaultSharedPreferences(context).run {
                                edit().putString("com.bibletag.util.GlobalProgressModel", global).apply()
                            }
                        }

                        scriptureDao().getAllScriptureString().apply {
                            Timber.tag("isFinished").i("DB Finish")
                            val type: Type = object : TypeToken<List<String>>() {}.type
                            val sc = Gson().toJson(this, type)
                            PreferenceManager.getDefaultSharedPreferences(context).run {
                                edit().putString("com.bibletag.util.String", sc).apply()
                            }
                        }
                        // Books are grouped by testamentId. The first book of group 1 supplies the
                        // upper-cased OldScripture label and the first of group 2 the NewScripture
                        // label; a missing group leaves its key unwritten.
                        val listData = this.data?.groupBy { it.testamentId }
                        listData?.get(1)?.get(0)?.apply {
                            this.testament?.toUpperCase(Locale.getDefault())?.let { t ->
                                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("com.bibletag.util.OldScripture", t).apply()
                            }
                        }

                        listData?.get(2)?.get(0)?.apply {
                            this.testament?.toUpperCase(Locale.getDefault())?.let { t ->
                                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("com.bibletag.util.NewScripture", t).apply()
                            }
                        }
                        // saveString reads this list back to match typed book names and
                        // abbreviations.
                        Gson().toJson(scripturesList, object : TypeToken<List<Scripture?>?>() {}.type)
                            ?.run {
                                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("com.bibletag.util.AllScriptureModel", this).apply()
                            }
                        // The old and new models hold only the books with testamentId 1 and 2
                        // respectively, each wrapped in Model.
                        Gson().toJson(
                            Model(scripturesList.filter { it.testamentId == 1 }),
                            object : TypeToken<Model<Scripture?>?>() {}.type
                        ).run {
                            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("com.bibletag.util.OldScriptureModel", this).apply()
                        }
                        Gson().toJson(
                            Model(scripturesList.filter { it.testamentId == 2 }),
                            object : TypeToken<Model<Scripture?>?>() {}.type
                        ).run {
                            PreferenceManager.getDefaultSharedPreferences(context).edit()
                                .putString("com.bibletag.util.NewScriptureModel", this).apply()
                        }

                        // One key per book, so id 5 writes ClausesModel5, holding just that book's
                        // clauses filtered from the full list.
                        with(scripturesList){
                            forEach { sc ->
                                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("com.bibletag.util.ClausesModel${sc.id}",
                                    Gson().toJson(
                                        Model(clauses.filter { it.scriptureId == sc.id }),
                                        object : TypeToken<Model<Clause?>?>() {}.type
                                    )
                                ).apply()
                            }
                        }
                        // VerseTask starts only after every cache above is written.
                        VerseTask().execute(context)
                        Timber.tag("IsFinished").i("Finish")
                    }
            }
        }
    }
}
