/*
 * Checks that the first screen actually draws: MainActivity's decor view is rendered to a bitmap,
 * saved as a PNG, and its sampled colours are counted.
 */
package com.example.mmtv

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import com.example.mmtv.AppTestSupport.stubs
import com.example.mmtv.api.SessionManager
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start: the stub servers, then MainActivity on a TV-sized screen, and a PNG of what it shows
 * (target/screenshots/start.png; with no saved login, the login screen).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
class StartScreenshot {
    @Test
    fun startsOnTheLoginScreen() {
        // No login is saved after the reset, which is why the screen is the login screen.
        AppTestSupport.reset()
        SessionManager(AppTestSupport.context).tmdbApiKey = stubs.data.tmdb.apiKey
        println("Stub servers at ${stubs.url}: log in with ${stubs.data.account.username} / ${stubs.data.account.password}")
        // setup takes the activity through create, start and resume; idling the main looper then
        // runs pending work so the view is laid out before drawing.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val root = activity.window.decorView
        // Sized from the laid-out decor view; ARGB_8888 keeps full colour for the count.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/screenshots/start.png").apply { parentFile?.mkdirs() }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen written to ${file.absolutePath}")
        val colours = HashSet<Int>()
        // Every fourth pixel in each direction is sampled; more than three distinct colours counts
        // as a drawn screen.
        for (x in 0 until bitmap.width step 4) for (y in 0 until bitmap.height step 4) colours.add(bitmap.getPixel(x, y))
        assertTrue("screen is blank", colours.size > 3)
    }
}
