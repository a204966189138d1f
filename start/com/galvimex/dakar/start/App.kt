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
import com.galvimex.dakar.R
import com.galvimex.dakar.ui.cgu.OnBoardingActivity
import com.galvimex.dakar.ui.menu.ItemMenu
import com.galvimex.stubserver.StubServer
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.io.FileOutputStream
import java.time.Duration

/**
 * The host's and the user's part of a run, as Robolectric hosts the app: the stand-in server, the
 * launcher activity, waiting for what the app does on its own, and a user's taps.
 */
object App {

    private var server: StubServer? = null

    /** The stand-in server on the port that the app's URL strings name; started once per run. */
    fun server(): StubServer = server ?: StubServer.start(18080).also { server = it }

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

    /** The launcher activity, then the screen it opens; a first run accepts the terms as a user. */
    fun launch(): Activity {
        server()
        Robolectric.buildActivity(com.galvimex.dakar.ui.SplashActivity::class.java).setup()
        var screen = next()
        if (screen is OnBoardingActivity) {
            screen.findViewById<CompoundButton>(R.id.cguCheckBox_terms).performClick()
            screen.findViewById<View>(R.id.btn_accept).performClick()
            screen = next()
        }
        return screen
    }

    /** Opens the drawer of [screen], taps [item] and returns the screen that it opens. */
    fun tapDrawerEntry(screen: Activity, item: ItemMenu): Activity {
        val drawer = screen.findViewById<DrawerLayout>(R.id.drawer_layout)
        drawer.openDrawer(GravityCompat.START)
        waitFor(1000) { false }
        val label = screen.getString(item.text)
        val entry = views(drawer).firstOrNull { it is TextView && it.text.toString() == label && it.isShown }
            ?: error("no drawer entry $label")
        var target: View = entry
        while (!target.isClickable && target.parent is View) target = target.parent as View
        target.performClick()
        return next()
    }

    fun views(root: View): List<View> =
        listOf(root) + ((root as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    /** The texts that the screen shows, in the order of its views. */
    fun texts(screen: Activity): List<String> = views(screen.window.decorView)
        .filter { it is TextView && it.isShown && it.text.isNotBlank() }
        .map { (it as TextView).text.toString().trim() }

    fun savePng(screen: Activity, file: File) {
        val root = screen.window.decorView
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        file.parentFile?.mkdirs()
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
