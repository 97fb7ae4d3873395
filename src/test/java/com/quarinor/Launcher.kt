/*
 * Drives the app's first screen under Robolectric at a fixed 360 by 640 dp xhdpi size with native
 * graphics, so the views really draw. start touches StandIn.server first, so its lazy start sets
 * the api url property before LoginActivity is built. It then idles the main looper for three
 * seconds. show walks the window's views for visible text and draws the decor view into a PNG.
 */
package com.quarinor

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.quarinor.ui.activity.LoginActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * The start command's host: Robolectric plays the phone. It starts the stand-in backend, launches
 * the launcher activity as Android would, lets the splash screen pass, prints the texts the screen
 * shows and saves a picture of it to target/screen.png. Run by the README's start command only.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class Launcher {
    @Test
    fun start() {
        println("stand-in backend at " + StandIn.server.url())
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // idleFor moves the looper's clock forward and runs every message due within those three
        // seconds, so delayed posts get to fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        show(activity)
    }

    private fun show(activity: Activity) {
        val root = activity.window.decorView
        println("Screen of ${activity.javaClass.simpleName}:")
        texts(root).forEach { println("  $it") }
        // The bitmap takes the decor view's laid-out size; xhdpi is 2x, so 360 by 640 dp gives
        // about 720 by 1280 pixels.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Picture: target/screen.png")
    }

    /**
     * Depth-first in child order: a hidden view drops its whole subtree, a TextView gives its
     * text, or its hint when the text is null, blank strings are dropped, and other leaf views
     * give nothing.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOfNotNull((view.text ?: view.hint)?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
