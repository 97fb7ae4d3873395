/*
 * Shared helpers for the Robolectric tests: polling waits that pump the main looper, a reset of
 * the app's static state between tests, and a lazily started local server with account helpers
 * built on Repository. A test usually touches StandIn.server first, makes accounts with account or
 * signIn, and runs app work. It then waits with waitFor or settle, and calls tearDownApp in
 * @After.
 */
package com.quarinor

import android.content.Context
import android.os.AsyncTask
import android.os.Looper
import androidx.lifecycle.ViewModelProvider
import androidx.preference.PreferenceManager
import com.quarinor.model.db.IO_EXECUTOR
import com.quarinor.network.APIClient
import com.quarinor.network.HHApi
import com.quarinor.util.prepopulateDatabase
import com.quarinor.model.db.AppDatabase
import com.quarinor.stub.StandInServer
import com.quarinor.util.getBase64
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.nio.file.Paths
import java.util.concurrent.ThreadPoolExecutor

/**
 * Runs the main looper and waits until [done] holds, so work that hops between the IO threads
 * and the main thread can finish. Fails after [seconds].
 */
fun waitFor(seconds: Int = 20, done: () -> Boolean) {
    // The deadline is fixed once, and the check follows done, so a condition that is already true
    // passes even with seconds of 0.
    val end = System.currentTimeMillis() + seconds * 1000L
    while (true) {
        // idle runs every message already due on the main looper without moving its clock, so
        // callbacks posted from background threads are delivered before each check.
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        check(System.currentTimeMillis() < end) { "timed out" }
        // Sleeping 20 ms between polls gives the background threads time to progress.
        Thread.sleep(20)
    }
}

/**
 * Waits until the app's background work has been quiet for half a second: its tasks, its database
 * thread, its calls to the server and the main looper, as a user who waits for a screen to load.
 */
fun settle() {
    HHApi.retrofitService
    val calls = (APIClient.retrofit.callFactory() as OkHttpClient).dispatcher
    val tasks = AsyncTask.THREAD_POOL_EXECUTOR as ThreadPoolExecutor
    var quietSince = System.currentTimeMillis()
    waitFor(120) {
        // Any activity restarts the half-second clock: a running or queued AsyncTask, an in-flight
        // OkHttp call, or a busy main looper. The IO_EXECUTOR clause blocks until that executor
        // runs the empty task; get returns null for a Runnable, so it waits without restarting the
        // clock itself.
        if (tasks.activeCount > 0 || tasks.queue.isNotEmpty() || calls.runningCallsCount() > 0 || IO_EXECUTOR.submit {}.get() != null ||
            !shadowOf(Looper.getMainLooper()).isIdle) quietSince = System.currentTimeMillis()
        // If activity was last seen at time t, settle returns on the first poll after t plus 500
        // ms; waitFor caps the whole wait at 120 s.
        System.currentTimeMillis() - quietSince > 500
    }
}

/**
 * Forgets what a test's Application left in static singletons: lets the app's background work
 * finish, closes its database, and drops the view model factory that holds the Application, so
 * the next test starts afresh.
 */
fun tearDownApp() {
    // Running an empty task through IO_EXECUTOR first lets work the test queued there get going
    // before the AsyncTask pool is checked.
    IO_EXECUTOR.submit {}.get()
    val tasks = AsyncTask.THREAD_POOL_EXECUTOR as ThreadPoolExecutor
    waitFor(120) { tasks.activeCount == 0 && tasks.queue.isEmpty() && IO_EXECUTOR.submit {}.get() == null }
    // Reflection reaches the private static INSTANCE field; the database is closed, the field
    // cleared, and only then is the file deleted, so it is no longer open when removed.
    val database = AppDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }
    (database.get(null) as AppDatabase?)?.close()
    database.set(null, null)
    RuntimeEnvironment.getApplication().deleteDatabase("bibletag.db")
    // sInstance is the factory's cached static instance; setting it to null releases this test's
    // Application.
    ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
}

/**
 * The stand-in backend, started once in this process on a free port of 127.0.0.1; the app reaches
 * it through the quarinor.api.url setting, which must be set before HHApi is first used.
 */
object StandIn {
    /**
     * Port 0 lets the operating system pick a free port, which url() then reports; the property is
     * set right after start, so any read after the first access to server sees the live address.
     */
    val server: StandInServer by lazy {
        StandInServer(0, Paths.get("src/main/assets")).start().also {
            System.setProperty("quarinor.api.url", it.url())
        }
    }

    /** The code in the newest mail the stand-in sent to [email]. */
    fun codeFor(email: String) = server.mailbox().last { it.to == email }.code

    /**
     * A user who has just signed in as the sign-in screen leaves one: the database filled on the
     * first start, the token and the signed-in state stored. Returns the token.
     */
    fun signIn(app: Context, name: String): String {
        // Waiting on an empty task lets work already queued on IO_EXECUTOR run before the account
        // is made.
        prepopulateDatabase(app)
        IO_EXECUTOR.submit {}.get()
        val token = account(Repository(AppDatabase.getInstance(app)), name)
        // commit writes synchronously, so the token and the state value 1 can be read as soon as
        // signIn returns.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putString("com.bibletag.util.token", token)
            .putInt("com.bibletag.util.AuthenticationState", 1)
            .commit()
        return token
    }

    /** Registers and activates [name]@example.org through the app's calls; returns its token. */
    fun account(repository: Repository, name: String, password: String = "secret123"): String = runBlocking {
        // Touching server starts it and sets the url property before the repository makes its
        // first call.
        server
        val email = "$name@example.org"
        // register gets null as its first argument and the password twice, once as confirmation;
        // each !! throws if a call returns null.
        check(repository.register(null, name, email, password, password)!!.isSuccessful)
        // The email is sent base64-encoded together with the code from the newest mail to that
        // address.
        repository.activateAccount(email.getBase64()!!, codeFor(email))!!.body()!!.accessToken
    }
}
