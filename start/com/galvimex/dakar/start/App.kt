package com.galvimex.dakar.start

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.TextView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.core.view.GravityCompat
import androidx.recyclerview.widget.RecyclerView
import com.galvimex.dakar.R
import com.galvimex.dakar.ui.cgu.OnBoardingActivity
import com.galvimex.dakar.ui.menu.ItemMenu
import com.galvimex.stubserver.StubServer
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import java.io.FileOutputStream
import java.net.URL
import java.time.Duration

/**
 * The host's and the user's part of a run, as Robolectric hosts the app: the stand-in server, the
 * launcher activity, waiting for what the app does on its own, and a user's taps.
 */
object App {

    private var server: StubServer? = null

    /** The stand-in server on the port that the app's URL strings name; started once per run. */
    fun server(): StubServer = server ?: StubServer.start(18080).also { server = it }

    /** The stand-in's answer for a content API path: its flux items. */
    fun flux(path: String): List<JsonObject> =
        JsonParser.parseString(URL("http://127.0.0.1:${server().port()}/tfc/$path").readText())
            .asJsonObject.getAsJsonArray("flux").map { it.asJsonObject }

    /** Stops the stand-in server (the app's services are down); the next server() starts it again. */
    fun stopServer() {
        server?.stop()
        server = null
    }

    /** Runs the main looper (and its clock) until [done] holds; other threads work meanwhile. */
    fun waitFor(timeoutMs: Long = 10_000, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (done()) return true
            Thread.sleep(20)
        }
        return done()
    }

    /** The next activity that the app started, built and shown as the system would. */
    fun next(timeoutMs: Long = 10_000): Activity {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        check(waitFor(timeoutMs) { app.peekNextStartedActivity() != null }) { "no screen was opened" }
        return open(app.nextStartedActivity)
    }

    @Suppress("UNCHECKED_CAST")
    fun open(intent: Intent): Activity {
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(type, intent).setup().get().also { waitFor(500) { false } }
    }

    /** The launcher intent of the manifest, as the home screen sends it. */
    fun launcherIntent(): Intent {
        val app = RuntimeEnvironment.getApplication()
        val main = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        val activity = app.packageManager.queryIntentActivities(main, 0).single().activityInfo
        return main.setClassName(activity.packageName, activity.name)
    }

    /** The launcher activity, then the screen it opens; a first run accepts the terms as a user. */
    fun launch(): Activity {
        server()
        open(launcherIntent())
        var screen = next()
        if (screen is OnBoardingActivity) {
            screen.findViewById<CompoundButton>(R.id.cguCheckBox_terms).performClick()
            screen.findViewById<View>(R.id.btn_accept).performClick()
            screen = next()
        }
        return screen
    }

    /** Opens the drawer of [screen], taps [item] and returns the screen that it opens. */
    fun tapDrawerEntry(screen: Activity, item: ItemMenu): Activity = open(tapDrawer(screen, item))

    /**
     * Opens the drawer of [screen] and taps [item] (null: the header), scrolling the menu to it as a
     * user would; returns what the app started once the drawer closed (a screen, or a VIEW intent
     * such as a custom tab).
     */
    fun tapDrawer(screen: Activity, item: ItemMenu?): Intent {
        val drawer = openDrawer(screen)
        val target = if (item == null) drawer.findViewById(R.id.header) else drawerEntry(screen, drawer, item)
        target.performClick()
        settle(drawer, false)
        val app = shadowOf(RuntimeEnvironment.getApplication())
        check(waitFor { app.peekNextStartedActivity() != null }) { "nothing was opened" }
        return app.nextStartedActivity
    }

    /** Opens the start drawer of [screen] with its slide, as the menu button does. */
    fun openDrawer(screen: Activity): DrawerLayout {
        val drawer = screen.findViewById<DrawerLayout>(R.id.drawer_layout)
        drawer.openDrawer(GravityCompat.START)
        settle(drawer, true)
        return drawer
    }

    /**
     * Runs display frames until the drawer is [open] or closed: DrawerLayout moves its drawer (and tells
     * its listeners the offsets) in computeScroll, which a screen calls on each frame it draws.
     */
    fun settle(drawer: DrawerLayout, open: Boolean) {
        waitFor(3000) {
            drawer.computeScroll()
            if (open) drawer.isDrawerOpen(GravityCompat.START) else !drawer.isDrawerVisible(GravityCompat.START)
        }
    }

    /** The clickable view of [item] in the open drawer: a fixed entry or a row of the menu list. */
    private fun drawerEntry(screen: Activity, drawer: DrawerLayout, item: ItemMenu): View {
        val fixed = mapOf(ItemMenu.HOME to R.id.menu_home, ItemMenu.FAVORITES to R.id.menu_favorites,
            ItemMenu.NOTIFICATION to R.id.menu_notification)[item]
        if (fixed != null) return drawer.findViewById(fixed)
        val list = drawer.findViewById<RecyclerView>(R.id.menu_recycler_view)
        val label = screen.getString(item.text)
        list.scrollToPosition(0)
        waitFor(200) { false }
        repeat(10) {
            val entry = views(list).firstOrNull { it is TextView && it.text.toString() == label && it.isShown }
            if (entry != null) {
                var target: View = entry
                while (!target.isClickable && target.parent is View) target = target.parent as View
                return target
            }
            list.scrollBy(0, list.height / 2)
            waitFor(200) { false }
        }
        error("no drawer entry $label")
    }

    fun views(root: View): List<View> =
        listOf(root) + ((root as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    /** The texts that the screen shows, in the order of its views. */
    fun texts(screen: Activity): List<String> = texts(screen.window.decorView)

    fun texts(root: View): List<String> = views(root)
        .filter { it is TextView && it.isShown && it.text.isNotBlank() }
        .map { (it as TextView).text.toString().trim() }

    /**
     * The rows of [list] from the top down (adapter position to the texts the row shows), scrolling
     * down as a user does until the end or [max] steps; the list is left scrolled to the top.
     */
    fun rows(list: RecyclerView, max: Int = 30): Map<Int, List<String>> {
        val rows = sortedMapOf<Int, List<String>>()
        fun collect() = (0 until list.childCount).map { list.getChildAt(it) }.filter { it.isShown }
            .forEach { rows.getOrPut(list.getChildAdapterPosition(it)) { texts(it) } }
        collect()
        var steps = 0
        while (list.canScrollVertically(1) && steps++ < max) {
            list.scrollBy(0, list.height / 2)
            waitFor(300) { false }
            collect()
        }
        list.scrollToPosition(0)
        waitFor(300) { false }
        return rows
    }

    fun savePng(screen: Activity, file: File) {
        val root = screen.window.decorView
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        file.parentFile?.mkdirs()
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
