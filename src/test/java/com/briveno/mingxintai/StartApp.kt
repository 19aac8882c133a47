/*
 * A single test that launches the app through AppTest.launch and lets queued main-thread work
 * finish. It then reads the screen through screenTexts and draws the decor view into a bitmap
 * saved as PNG.
 */
package com.briveno.mingxintai

import android.graphics.Bitmap
import android.graphics.Canvas
import java.io.File
import org.junit.Test
import org.robolectric.annotation.GraphicsMode

/**
 * The README's start command (not part of the test run): starts the backend stand-in on
 * 127.0.0.1, points the app at it, runs the app from its launcher (App, then SplashActivity),
 * prints the visible texts of the first screen and saves a screenshot of it.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp : AppTest() {

    @Test
    fun start() {
        println("Backend stand-in: ${backend.url()}")
        val screen = launch()
        idle()
        val view = screen.window.decorView
        println("First screen: ${screen.javaClass.simpleName}")
        screenTexts(screen).filter { it.isNotBlank() }.forEach { println("  $it") }
        // createBitmap rejects a zero width or height, so a view that has not been laid out still
        // gets a 1 by 1 bitmap.
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // The path is relative to the working directory, and the target directory must already
        // exist for the write to succeed.
        val file = File("target/start-screen.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${file.absolutePath}")
    }
}
