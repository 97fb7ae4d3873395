/*
 * Checks the local database layer under Robolectric. It covers what the first-run fill loads and
 * caches in preferences, how marking verses read rolls up into chapter, book and testament
 * progress, and how ResetTask clears it. It also covers Room's ignore-versus-replace inserts, and
 * that a day's timeline entries are merged. Each test starts from prepopulateDatabase and ends
 * with tearDownApp, so no database or singleton carries over.
 */
package com.quarinor.model.db

import android.os.AsyncTask
import androidx.preference.PreferenceManager
import com.quarinor.Repository
import com.quarinor.model.request.SendProgressModel
import com.quarinor.model.request.SendProgressModel.Scriptures
import com.quarinor.model.response.success.Clause
import com.quarinor.task.ResetTask
import com.quarinor.updateReadingTimeLine
import com.quarinor.util.prepopulateDatabase
import com.quarinor.viewmodel.ScriptureViewModel
import com.quarinor.tearDownApp
import com.quarinor.waitFor
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class DataLayerTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var database: AppDatabase
    /**
     * A getter, so each use fetches the default preferences afresh.
     */
    private val prefs get() = PreferenceManager.getDefaultSharedPreferences(app)

    @Before
    fun fill() {
        prepopulateDatabase(app)
        IO_EXECUTOR.submit {}.get()
        // getInstance is called only after the wait, so every test sees the filled database.
        database = AppDatabase.getInstance(app)
    }

    @After
    fun close() = tearDownApp()

    @Test
    fun firstRunFillsTheDatabaseAndCachesFromTheBundledBookList() {
        // Books by testament id, 1 giving 39 and 2 giving 27, then 22 chapters for book 66.
        assertEquals(39, database.scriptureDao().getScriptures(1).size)
        assertEquals(27, database.scriptureDao().getScriptures(2).size)
        assertEquals(22, database.clauseDao().getClauses(66).size)
        assertEquals(50 + 40, database.clauseDao().getAllClause().size) // only the first two books
        assertEquals(31, database.verseDao().getVerses(1, 1).size)
        // The verse table holds every verse, though only two books have chapter rows.
        assertEquals(31102, database.verseDao().countAllVerse())
        // The content language defaults to Indonesian.
        assertEquals("Kejadian", database.scriptureDao().getScriptureName(1)[0].scripture)
        assertEquals("PERJANJIAN LAMA", prefs.getString("com.bibletag.util.OldScripture", null))
        // Each cached model is stored under the same key prefix and must be present after the
        // fill.
        for (key in listOf("AllScriptureModel", "OldScriptureModel", "NewScriptureModel", "ClausesModel66", "GlobalProgressModel")) {
            assertNotNull(key, prefs.getString("com.bibletag.util.$key", null))
        }
    }

    @Test
    fun readingMovesChapterBookAndTestamentProgressAndResetClearsIt() {
        val viewModel = ScriptureViewModel(app)
        // Chapter 1 comes with an empty verse list, which marks the whole chapter, while listOf(1,
        // 5) for chapter 2 marks verses 1 through 5, as the asserts below show.
        viewModel.setIsRead(SendProgressModel(listOf(Scriptures(1, listOf(
            Scriptures.Clauses(1, listOf()), Scriptures.Clauses(2, listOf(1, 5))))), "Kejadian 1;Kejadian 2:1-5"))
        // waitFor pumps the main looper until the view model publishes home.
        waitFor { viewModel.home.value != null }

        // Chapter 1 adds 31 read verses and chapter 2 adds 5, which makes the 36 used for book
        // progress: 36 / 1533 is about 2.348 percent.
        val clauses = database.clauseDao().getClauses(1).associate { it.clause to it.progress }
        assertEquals(100.0, clauses[1]!!, 0.0)
        assertEquals(20.0, clauses[2]!!, 0.0) // 5 of 25 verses
        assertEquals(listOf(1, 2, 3, 4, 5), database.verseDao().getVerses(1, 2).filter { it.isRead }.map { it.verseNumber })
        assertEquals(2.35, database.scriptureDao().getScriptures(1)[0].progress, 0.0) // 36 of 1533, rounded up
        assertTrue(viewModel.home.value!!.oldTestamentProgress > 0.0)
        assertEquals(0.0, viewModel.home.value!!.newTestamentProgress, 0.0)

        // ResetTask runs as an AsyncTask; its status is polled until FINISHED, for up to 120 s.
        val reset = ResetTask().execute(app)
        waitFor(120) { reset.status == AsyncTask.Status.FINISHED }
        assertEquals(0, database.verseDao().countAllReadVerse())
        assertTrue(database.clauseDao().getClauses(1).all { it.progress == 0.0 })
        assertEquals(0.0, database.scriptureDao().getScriptures(1)[0].progress, 0.0)
        // The global total is reset as well as the book, chapter and verse values.
        assertEquals(0.0, database.globalDataDao().getData()[0].totalProgress, 0.0)
    }

    @Test
    fun insertKeepsAStoredClauseAndInsertRedundantReplacesIt() {
        val dao = database.clauseDao()
        // A copy of book 1's first clause with progress 50 and the same incrementId, so it
        // conflicts with the stored row.
        val changed = dao.getClauses(1)[0].let { Clause(it.scriptureId, it.clause, 50.0).apply { incrementId = it.incrementId } }
        // The insert is ignored: it returns -1 and the stored progress stays 0.
        assertEquals(listOf(-1L), dao.insert(changed))
        assertEquals(0.0, dao.getClauses(1)[0].progress, 0.0)
        // insertRedundant replaces the stored row, so 50 is read back.
        dao.insertRedundant(changed)
        assertEquals(50.0, dao.getClauses(1)[0].progress, 0.0)
    }

    @Test
    fun todaysTimelineEntryIsFoundForThisMonth() = runBlocking {
        val repository = Repository(database)
        // Two reads on the same day give one timeline entry whose details are joined with a
        // semicolon.
        repository.updateReadingTimeLine(app, "Kejadian 1")
        repository.updateReadingTimeLine(app, "Kejadian 2")
        val now = Calendar.getInstance()
        // Calendar.MONTH counts from 0, so adding 1 passes the month as 1 to 12; March is 2 + 1 =
        // 3.
        val month = repository.getReadingTimeLine(now[Calendar.YEAR], now[Calendar.MONTH] + 1, app).data
        assertEquals(listOf("Kejadian 1;Kejadian 2"), month.map { it.details })
    }
}
