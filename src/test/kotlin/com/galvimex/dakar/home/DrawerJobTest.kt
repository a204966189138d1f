package com.galvimex.dakar.home

import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import com.atinternet.tracker.Tracker
import com.galvimex.dakar.DakarApplication
import com.galvimex.dakar.R
import com.galvimex.dakar.model.init.InitConfig
import com.galvimex.dakar.start.App
import com.galvimex.dakar.ui.home.HomeActivity
import com.galvimex.dakar.ui.menu.ItemMenu
import com.galvimex.dakar.ui.news.NewsActivity
import com.galvimex.dakar.ui.web.LiveDakarActivity
import com.galvimex.dakar.ui.web.WebDrawerActivity
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The drawer of the screens: its entries from the config, what a tap opens, back, and the hits on the way. */
@RunWith(RobolectricTestRunner::class)
class DrawerJobTest {

    private val app get() = RuntimeEnvironment.getApplication() as DakarApplication

    /** The labels of the open drawer's entries (the three fixed ones, then the config's list). */
    private fun entries(menu: String): List<String> {
        App.server()
        app.setConfig(Gson().fromJson("{$menu}", InitConfig::class.java))
        val screen = App.open(HomeActivity.getLaunchIntent(app))
        App.openDrawer(screen)
        val fixed = listOf(R.id.menu_home, R.id.menu_favorites, R.id.menu_notification)
            .map { screen.findViewById<android.widget.TextView>(it).text.toString() }
        return fixed + App.rows(screen.findViewById<RecyclerView>(R.id.menu_recycler_view)).values.flatten()
    }

    @Test
    fun entriesFollowTheMenuSettingsInTheDrawersOrder() {
        // Live comes before News though ItemMenu declares News first; false and null flags are off,
        // and the mobile game has no entry of its own.
        assertEquals(listOf("Home", "Favourites", "Notifications", "Live", "News", "Credits"), entries(
            """"menu_settings": {"menu_credits": true, "menu_news": true, "menu_live": true,
               "menu_rankings": false, "menu_courses": null, "menu_mobile_game": true}"""))
        // No menu settings: the fixed entries only.
        assertEquals(listOf("Home", "Favourites", "Notifications"), entries(""""is_live": false"""))
    }

    @Test
    fun aTapClosesTheDrawerThenOpensItsTargetAndTheWayIsTracked() {
        Tracker.clearSentHits()
        val home = App.launch()
        val started = shadowOf(app)
        val drawer = home.findViewById<DrawerLayout>(R.id.drawer_layout)
        assertEquals(listOf("2019::splashscreen screen", "2019::grand-depart::homepage screen"), hits())

        // The current screen's own entry only closes the drawer.
        App.openDrawer(home)
        home.findViewById<View>(R.id.menu_home).performClick()
        App.settle(drawer, false)
        App.waitFor(500) { false }
        assertFalse(drawer.isDrawerVisible(GravityCompat.START))
        assertNull(started.peekNextStartedActivity())

        // A screen entry: Home starts it and stays.
        assertEquals(NewsActivity::class.java.name, App.tapDrawer(home, ItemMenu.NEWS).component?.className)
        assertFalse(home.isFinishing)

        // A web entry: the web screen with the config's URL, after its click hit.
        val partners = App.tapDrawer(home, ItemMenu.PARTNERS)
        assertEquals(WebDrawerActivity::class.java.name, partners.component?.className)
        assertEquals("http://127.0.0.1:18080/web/partners?l=en", partners.getStringExtra(WebDrawerActivity.EXTRA_URL))
        assertEquals(ItemMenu.PARTNERS.ordinal, partners.getIntExtra(WebDrawerActivity.EXTRA_MENU, -1))

        // The header opens Live Dakar, after its click hit.
        assertEquals(LiveDakarActivity::class.java.name, App.tapDrawer(home, null).component?.className)
        assertEquals(listOf("2019::Partenaires click", "2019::PlaqueMenu click"), hits().drop(2))

        // The shop is a VIEW of its page; the live entry a custom tab on the live page of the bikes.
        val shop = App.tapDrawer(home, ItemMenu.SHOP)
        assertEquals(Intent.ACTION_VIEW to "http://127.0.0.1:18080/web/shop?l=en", shop.action to shop.dataString)
        val live = App.tapDrawer(home, ItemMenu.LIVE)
        assertEquals(Intent.ACTION_VIEW to "http://127.0.0.1:18080/web/live/m", live.action to live.dataString)

        // Back closes an open drawer instead of leaving.
        App.openDrawer(home)
        home.onBackPressed()
        App.settle(drawer, false)
        assertFalse(drawer.isDrawerVisible(GravityCompat.START))
        assertFalse(home.isFinishing)
    }

    @Test
    fun theFlagsButtonOpensLiveDakarAtOnceAndAShopWithoutItsPageOpensNothing() {
        val home = App.launch()
        val started = shadowOf(app)
        while (started.nextStartedActivity != null) continue
        // The drawer is closed, so no slide runs the navigation: the button opens the screen itself.
        home.findViewById<View>(R.id.toolbar_flags).performClick()
        assertEquals(LiveDakarActivity::class.java.name, started.nextStartedActivity?.component?.className)

        // A config without the shop's page.
        app.setConfig(Gson().fromJson("{}", InitConfig::class.java))
        val drawer = App.openDrawer(home)
        (home as HomeActivity).onDrawerMenuItemClicked(ItemMenu.SHOP)
        App.settle(drawer, false)
        App.waitFor(500) { false }
        assertNull(started.peekNextStartedActivity())
    }

    /** The recorded hits: page name and type. */
    private fun hits() = Tracker.getSentHits().map { Uri.parse(it).let { hit -> "${hit.getQueryParameter("p")} ${hit.getQueryParameter("type")}" } }
}
