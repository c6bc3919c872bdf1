package com.pririlin.moco360

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The README's start command runs this (it is not part of the test suite): the app starts
 * from the launcher, and the first screen it settles on is printed and saved as a PNG.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
class AppStart {
    @Test
    fun start() {
        val activity = AppRun.launch()
        println("Resumed activity: ${activity.javaClass.name}")
        AppRun.texts(activity).forEach { println("  $it") }
        val file = File(System.getProperty("moco360.screenshot", "target/screenshot.png"))
        AppRun.screenshot(file, activity)
        println("Screenshot: ${file.absolutePath}")
    }
}
