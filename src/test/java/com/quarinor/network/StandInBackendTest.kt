/*
 * Exercises Repository's network calls against StandIn.server. It covers registration, activation
 * and login with their error bodies, and an uploaded reading showing up in home, clause and log
 * data. It also covers recovery from an expired token through AuthenticationUtil. @Before starts
 * the server before any Repository exists, and @After resets the app state.
 */
package com.quarinor.network

import androidx.preference.PreferenceManager
import com.quarinor.Repository
import com.quarinor.StandIn
import com.quarinor.tearDownApp
import com.quarinor.model.db.AppDatabase
import com.quarinor.model.request.SendProgressModel
import com.quarinor.model.request.SendProgressModel.Scriptures
import com.quarinor.util.AuthenticationUtil
import com.quarinor.util.Status
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class StandInBackendTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var repository: Repository

    @Before
    fun start() {
        // Accessing server starts it and sets the url property before Repository is built.
        StandIn.server
        repository = Repository(AppDatabase.getInstance(app))
    }

    @After
    fun close() = tearDownApp()

    @Test
    fun registerActivateAndSignIn() = runBlocking {
        StandIn.account(repository, "ruth")
        // A wrong password gives 401 with an error body that mentions credentials.
        val wrong = repository.login("ruth@example.org", "wrong-password")!!
        assertEquals(401, wrong.code())
        assertTrue(wrong.errorBody()!!.string().contains("credentials"))
        assertTrue(repository.login("ruth@example.org", "secret123")!!.isSuccessful)

        // Same name and email again, a short password and a mismatched confirmation; a single 422
        // names all three fields in its error body.
        val taken = repository.register(null, "ruth", "ruth@example.org", "short", "other")!!
        assertEquals(422, taken.code())
        val errors = taken.errorBody()!!.string()
        assertTrue(errors.contains("\"email\"") && errors.contains("\"username\"") && errors.contains("\"password\""))
    }

    @Test
    fun savedReadingRaisesTheServersProgress() = runBlocking {
        val token = StandIn.account(repository, "boaz")
        assertEquals(0.0, repository.getHomeData(token)!!.body()!!.oldTestamentProgress, 0.0)
        // Chapter 1 of book 1 with an empty verse list counts as the whole chapter, 31 verses.
        val reading = SendProgressModel(listOf(Scriptures(1, listOf(Scriptures.Clauses(1, listOf())))), "Genesis 1")
        assertTrue(repository.sendProgressModel(token, reading)!!.isSuccessful)
        val home = repository.getHomeData(token)!!.body()!!
        // 31 / 23145 is about 0.134 percent, reported as 0.13.
        assertEquals(0.13, home.oldTestamentProgress, 0.0) // 31 of 23145 verses
        assertEquals(0.0, home.newTestamentProgress, 0.0)
        assertEquals(100.0, repository.getClauses(token, 1)!!.body()!!.data[0].progress, 0.0)
        assertEquals("Genesis 1", repository.getLatestLog(token)!!.body()!!.data[0].detail)
    }

    @Test
    fun anExpiredTokenIsRefreshedAndTheCallSucceedsAfterIt() {
        // Cleared in finally, so the short setting cannot leak into later accounts even if account
        // throws.
        System.setProperty("stub.tokenSeconds", "1")
        val token = try { StandIn.account(repository, "naomi") } finally { System.clearProperty("stub.tokenSeconds") }
        // 1.5 s is longer than the 1 s token life set above, so the next call sees an expired
        // token.
        Thread.sleep(1500)
        runBlocking { assertEquals(401, repository.getHomeData(token)!!.code()) }

        // refreshToken returns a Status and stores the new token under the token preference key,
        // which is read back below.
        val status = AuthenticationUtil().refreshToken(token, app, CoroutineScope(Dispatchers.IO), repository)
        assertEquals(Status.SUCCESS, status)
        val fresh = PreferenceManager.getDefaultSharedPreferences(app).getString("com.bibletag.util.token", null)!!
        assertNotEquals(token, fresh)
        // The refreshed token is accepted, and the home data belongs to the same account.
        runBlocking { assertEquals("naomi", repository.getHomeData(fresh)!!.body()!!.name) }
    }
}
