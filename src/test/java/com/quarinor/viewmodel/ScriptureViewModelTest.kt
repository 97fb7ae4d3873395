/*
 * Runs ScriptureViewModel.sendProgress and checks both sides of one reading: the verses marked
 * read in the local database, and the progress the server returns through Repository. Before each
 * test, signIn prepares a prepopulated database and a fresh account, and stores its token in the
 * default shared preferences. tearDownApp runs after each test. The work finishes on other
 * threads, so each test polls with waitFor for a visible effect before asserting. The offline test
 * clears the active network through Robolectric's connectivity shadow and expects the reading to
 * be held only in the database. It then restores the network and expects getHomeData to deliver
 * the held reading to the server and empty the database.
 */
package com.quarinor.viewmodel

import android.content.Context
import android.net.ConnectivityManager
import androidx.preference.PreferenceManager
import com.quarinor.Repository
import com.quarinor.StandIn
import com.quarinor.tearDownApp
import com.quarinor.model.db.AppDatabase
import com.quarinor.model.db.IO_EXECUTOR
import com.quarinor.model.request.SendProgressModel
import com.quarinor.model.request.SendProgressModel.Scriptures
import com.quarinor.util.Status
import com.quarinor.util.prepopulateDatabase
import com.quarinor.waitFor
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ScriptureViewModelTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var repository: Repository
    private lateinit var token: String

    @Before
    fun signIn() {
        // Only the side effects of reading StandIn.server matter here, because its value is
        // discarded.
        StandIn.server
        prepopulateDatabase(app)
        // Blocks on an empty IO_EXECUTOR task before the database is opened. Tasks queued ahead of
        // it have finished only if that executor runs its tasks in order.
        IO_EXECUTOR.submit {}.get()
        repository = Repository(AppDatabase.getInstance(app))
        // The nanoTime suffix gives a different user name on every call of signIn.
        token = StandIn.account(repository, "reader" + System.nanoTime())
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("com.bibletag.util.token", token).commit()
    }

    @After
    fun close() = tearDownApp()

    private fun serverProgress() = runBlocking { repository.getClauses(token, 1)!!.body()!!.data[0].progress }

    private fun reading() = SendProgressModel(listOf(Scriptures(1, listOf(Scriptures.Clauses(1, listOf(1, 2, 3))))), "Kejadian 1:1-3")

    @Test
    fun sendProgressMarksTheVersesAndReachesTheServer() {
        val viewModel = ScriptureViewModel(app)
        viewModel.sendProgress(reading(), app, false)
        waitFor { serverProgress() > 0.0 && viewModel.home.value != null }
        assertEquals(Status.SUCCESS, viewModel.progressStatus.value)
        assertEquals(listOf(1, 2, 3), AppDatabase.getInstance(app).verseDao().getVerses(1, 1).filter { it.isRead }.map { it.verseNumber })
        // 300 / 31 = 9.677…, which rounds to 9.68 at two decimals. The 0.0 delta requires exactly
        // that double.
        assertEquals(9.68, serverProgress(), 0.0) // 3 of 31
    }

    @Test
    fun offlineProgressIsKeptAndSentOnceTheNetworkIsBack() {
        val connectivity = shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        // The current network is saved before it is cleared, so the second half of the test can
        // restore it.
        val network = (app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
        connectivity.setActiveNetworkInfo(null)
        val viewModel = ScriptureViewModel(app)
        viewModel.sendProgress(reading(), app, false)
        waitFor { runBlocking { repository.getAllProgressInDB() }.size == 1 }
        assertEquals(0.0, serverProgress(), 0.0)

        connectivity.setActiveNetworkInfo(network)
        viewModel.getHomeData(app)
        waitFor { runBlocking { repository.getAllProgressInDB() }.isEmpty() }
        assertEquals(9.68, serverProgress(), 0.0)
        assertTrue(AppDatabase.getInstance(app).verseDao().getVerses(1, 1)[2].isRead)
    }
}
