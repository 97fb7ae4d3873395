package com.quarinor

import android.os.Looper
import com.quarinor.model.db.AppDatabase
import com.quarinor.stub.StandInServer
import com.quarinor.util.getBase64
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf
import java.nio.file.Paths

/**
 * Runs the main looper and waits until [done] holds, so work that hops between the IO threads
 * and the main thread can finish. Fails after [seconds].
 */
fun waitFor(seconds: Int = 20, done: () -> Boolean) {
    val end = System.currentTimeMillis() + seconds * 1000L
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(20)
    }
}

/**
 * Closes the app's database and forgets the singleton, so the next test opens its own.
 */
fun closeDatabase() {
    val field = AppDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }
    (field.get(null) as AppDatabase?)?.close()
    field.set(null, null)
}

/**
 * The stand-in backend, started once in this process on a free port of 127.0.0.1; the app reaches
 * it through the quarinor.api.url setting, which must be set before HHApi is first used.
 */
object StandIn {
    val server: StandInServer by lazy {
        StandInServer(0, Paths.get("src/main/assets")).start().also {
            System.setProperty("quarinor.api.url", it.url())
        }
    }

    /** The code in the newest mail the stand-in sent to [email]. */
    fun codeFor(email: String) = server.mailbox().last { it.to == email }.code

    /** Registers and activates [name]@example.org through the app's calls; returns its token. */
    fun account(repository: Repository, name: String, password: String = "secret123"): String = runBlocking {
        val email = "$name@example.org"
        check(repository.register(null, name, email, password, password)!!.isSuccessful)
        repository.activateAccount(getBase64(email)!!, codeFor(email))!!.body()!!.accessToken
    }
}
