package com.syvafen.android

import android.graphics.Bitmap
import android.graphics.Canvas
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * README's start command (`./start [URL]`), not a test: Robolectric, as the host, boots the app the
 * way Android does — the Application from the manifest (TestDRApplication points it at the backend
 * stand-in first), then the launcher activity, or the activity that takes a VIEW of the URL — and
 * starts each activity the app starts in turn. Then it prints the texts visible on the screen and
 * writes a screenshot to target/start.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @Test
    fun start() {
        val activity = AppStart.start(System.getProperty("start.url"))
        val root = activity.window.decorView
        println("== ${activity.javaClass.name}")
        AppStart.texts(root).forEach { println(it) }
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val png = File(System.getProperty("start.png", "target/start.png"))
        png.parentFile?.mkdirs()
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== screenshot: ${png.absolutePath}")
    }
}
