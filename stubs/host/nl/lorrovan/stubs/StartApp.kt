/*
 * The start (see README): starts the backend replacement, launches the app as a tap on its icon
 * does on a fresh install (Robolectric is the host here), follows it until it settles, then prints
 * the screen and saves it to target/screen.png.
 */
package nl.lorrovan.stubs

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        AppHost.backend.reset()
        AppHost.launch()
        println(AppHost.describe())
        val file = File("target/screen.png")
        AppHost.screenshot(file)
        println("Screenshot: ${file.absolutePath}")
    }
}
