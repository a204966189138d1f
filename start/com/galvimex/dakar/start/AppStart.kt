package com.galvimex.dakar.start

import com.galvimex.dakar.ui.menu.ItemMenu
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Starts the app as a phone would, hosted by Robolectric, with the stand-in server running:
 * the splash, the screen it opens, and with -Dentry=NAME (an ItemMenu name such as NEWS) that
 * drawer entry tapped. Prints the texts of the last screen and saves it as target/screen.png.
 * Run: mvn -q test -Dtest=AppStart [-Dentry=NEWS]
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @Test
    fun start() {
        var screen = App.launch()
        System.getProperty("entry")?.takeIf { it.isNotBlank() }?.let {
            screen = App.tapDrawerEntry(screen, ItemMenu.valueOf(it))
        }
        println("== ${screen.javaClass.simpleName}")
        App.texts(screen).forEach { println(it) }
        App.savePng(screen, File("target/screen.png"))
        App.server().stop()
    }
}
