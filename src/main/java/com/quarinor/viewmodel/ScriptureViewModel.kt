package com.quarinor.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.preference.PreferenceManager
import com.quarinor.model.request.SendProgressModel
import com.quarinor.model.response.success.Model
import com.quarinor.util.PreferenceUtil
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ScriptureViewModel: ViewModel() {


    /**
     * Marks everything in the request as read, then rebuilds progress values and the JSON caches.
     * An empty clause list stands for the whole scripture; an empty verse list stands for the
     * whole clause.
     */
    fun setIsRead(sendProgressModel: SendProgressModel){
        viewModelScope.launch {
            for (scripture in sendProgressModel.scriptures) {
                if (scripture.clauses.isEmpty()) {
                    repository.setIsReadPerScripture(scripture.id, true)
                    repository.updateScriptureProgress(scripture.id, 100.0)
                    repository.getClauses(scripture.id).forEach {
                        repository.updateClauseProgress(scripture.id, it.clause, 100.0)
                    }
                }
                else {
                    for (clause in scripture.clauses) {
                        if (clause.verses.isEmpty()) {
                            repository.setIsReadPerClause(scripture.id, clause.id, true)
                            repository.updateClauseProgress(scripture.id, clause.id, 100.0)
                            var clausesProgress = withContext(Dispatchers.IO) {
                                repository.calculateScriptureProgress(scripture.id)
                            }
                            repository.updateScriptureProgress(scripture.id, clausesProgress)
                        }
                        else {
                            // Only the first and last entries are read, so the list is treated as
                            // one range from first to last.
                            val min = clause.verses.first().toInt()
                            val max = clause.verses.last().toInt()

                            withContext(Dispatchers.IO) {
                                repository.setIsReadPerVerse(
                                    scripture.id,
                                    clause.id,
                                    min,
                                    max,
                                    true
                                )
                            }

                            // Recomputed only after the verse flags are written, so the new reads
                            // are counted.
                            val scriptureProgress = withContext(Dispatchers.IO) {
                                repository.calculateScriptureProgress(scripture.id)
                            }

                            repository.updateScriptureProgress(scripture.id, scriptureProgress)

                            val clauseProgress = withContext(Dispatchers.IO) {
                                repository.calculateClauseProgress(scripture.id, clause.id)
                            }

                            repository.updateClauseProgress(scripture.id, clause.id, clauseProgress)
                        }

                        // Cache the verses of this clause in the preferences
                        val versesUtil = PreferenceUtil()
                        // Scripture id and clause id are joined with a colon so each clause gets
                        // its own entry.
                        val versesKey = "com.bibletag.util.VersesModel" + "${scripture.id}:${clause.id}"
                        val versesGson = Gson()
                        val versesJson = versesGson.toJson(
                            repository.getVerses(
                                app,
                                scripture.id,
                                clause.id
                            ),
                            SetIsReadType1().type
                        )
                        versesUtil.setData(app, versesKey, versesJson)
                    }
                }

                val clausesUtil = PreferenceUtil()
                val clausesKey = "com.bibletag.util.ClausesModel" + scripture.id
                val clausesGson = Gson()
                val clausesJson = clausesGson.toJson(
                    Model(repository.getClauses(scripture.id)),
                    SetIsReadType2().type
                )
                clausesUtil.setData(app, clausesKey, clausesJson)
            }

            // The testament lists are cached once, after every scripture in the request is
            // updated.
            val oldUtil = PreferenceUtil()
            val oldGson = Gson()
            val oldJson = oldGson.toJson(
                withContext(Dispatchers.IO) {
                    // 1 selects the old-testament list and 2 the new, matching the keys they are
                    // saved under and the progress calls below.
                    repository.getDatabaseScriptures(1, app)
                },
                SetIsReadType3().type
            )
            oldUtil.setData(app, "com.bibletag.util.OldScriptureModel", oldJson)

            val newUtil = PreferenceUtil()
            val newGson = Gson()
            val newJson = newGson.toJson(
                withContext(Dispatchers.IO) {
                    repository.getDatabaseScriptures(2, app)
                },
                SetIsReadType4().type
            )
            newUtil.setData(app, "com.bibletag.util.NewScriptureModel", newJson)

            val globalData = repository.getGlobalData()
            // Throws IndexOutOfBoundsException if no global row exists yet.
            val homeModel = globalData[0]
            homeModel.oldTestamentProgress = repository.calculateTestamentProgress(1)
            homeModel.newTestamentProgress = repository.calculateTestamentProgress(2)
            homeModel.totalProgress = withContext(Dispatchers.IO) {
                repository.calculateTotalProgress()
            }
            repository.addGlobalData(homeModel)

            val json = Gson().toJson(homeModel)
            val preference = PreferenceManager.getDefaultSharedPreferences(app)
            val editor = preference.edit()
            editor.putString("com.bibletag.util.GlobalProgressModel", json)
            editor.apply()

            // Published last, once the database and preferences hold the same totals;
            // viewModelScope runs on the main dispatcher, so this assignment happens on the main
            // thread.
            _home.value = homeModel
        }
    }
}
