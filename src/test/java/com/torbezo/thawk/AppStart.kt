package com.torbezo.thawk

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.torbezo.thawk.splash.SplashActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The app's start (README): launches SplashActivity, the launcher, against the API server as a device
 * would, with the location permission granted, follows it to the screen it opens, writes that
 * screen to target/screens/start.png and prints its activity and visible texts.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart : AppTest() {
    @Test
    fun start() {
        val splash = start(SplashActivity::class.java)
        waitFor("the first screen") { shadowOf(splash).peekNextStartedActivity() != null }
        val screen = next<android.app.Activity>(splash)
        settle()
        val root = screen.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val png = File("target/screens/start.png")
        png.parentFile.mkdirs()
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("API server: ${server.baseUrl}")
        println("Screen: ${screen.javaClass.name} (${png.absolutePath})")
        fun texts(view: View): List<String> = when {
            view.visibility != View.VISIBLE -> emptyList()
            view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
            view is EditText -> listOf("[${view.text.ifEmpty { view.hint }}]")
            view is TextView -> listOf(view.text.toString())
            else -> emptyList()
        }
        texts(root).filter { it.isNotBlank() }.forEach { println("  $it") }
    }
}
