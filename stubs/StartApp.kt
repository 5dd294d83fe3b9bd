// Stand-in for the Android host (no device or emulator here): Robolectric starts the app's own MainActivity, and so
// PrivaTiaApplication, against the stand-in backend, lets the first screen settle and writes a screenshot of it.
// Run by the README's start command; it is not a test of a job.
package com.privatia.stub

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import androidx.test.core.app.ActivityScenario
import com.privatia.app.MainActivity
import java.io.File
import java.util.concurrent.TimeUnit
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w393dp-h851dp-mdpi")
class StartApp {
    @Test
    fun start() {
        val scenario = ActivityScenario.launch(MainActivity::class.java)
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS)
        val file = File(System.getProperty("start.screenshot", "target/screenshot.png")).absoluteFile
        scenario.onActivity { activity ->
            val view = activity.window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        println("Screenshot of the first screen: $file")
    }

    companion object {
        @BeforeClass
        @JvmStatic
        fun startBackend() {
            System.setProperty("privatia.apiBaseUrl", StubBackend().start())
        }
    }
}
