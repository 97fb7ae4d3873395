package com.quarinor

import android.os.Looper
import org.robolectric.Shadows.shadowOf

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
