package com.quarinor

import android.os.Looper
import com.quarinor.stub.StandInServer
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
}
