package com.galvimex.dakar.start

import android.app.Activity
import androidx.recyclerview.widget.RecyclerView
import com.galvimex.dakar.ui.menu.ItemMenu
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Starts the app as a phone would, hosted by Robolectric, with the stand-in server running:
 * the splash, the screen it opens, and with -Dentry=NAME (an ItemMenu name such as NEWS) that
 * drawer entry tapped. Prints the texts of the last screen and saves it as target/screen.png.
 * An entry that opens another app (a VIEW intent, the live custom tab) prints that intent.
 * Run: mvn -q test -Dtest=AppStart [-Dentry=NEWS]
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
class AppStart {
    @Test
    fun start() {
        var screen = App.launch()
        System.getProperty("entry")?.takeIf { it.isNotBlank() }?.let {
            val intent = App.tapDrawer(screen, ItemMenu.valueOf(it))
            if (intent.component == null) println("== another app: ${intent.action} ${intent.data}")
            else screen = App.open(intent)
        }
        println("== ${screen.javaClass.simpleName}")
        App.texts(screen).forEach { println(it) }
        App.savePng(screen, File("target/screen.png"))
        printRowsBelow(screen)
        App.stopServer()
    }

    /** The rows of the screen's lists below what it shows, as a user scrolling down meets them. */
    private fun printRowsBelow(screen: Activity) {
        App.views(screen.window.decorView).filterIsInstance<RecyclerView>().filter { it.isShown }.forEach { list ->
            val shown = (0 until list.childCount).map { list.getChildAdapterPosition(list.getChildAt(it)) }.toSet()
            val below = App.rows(list).filterKeys { it !in shown }.values.flatten()
            if (below.isNotEmpty()) println("-- further down:")
            below.forEach { println(it) }
        }
    }
}
