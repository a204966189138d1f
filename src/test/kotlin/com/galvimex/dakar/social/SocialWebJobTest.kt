package com.galvimex.dakar.social

import com.galvimex.dakar.DakarApplication
import com.galvimex.dakar.model.init.InitConfig
import com.google.gson.Gson
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import com.galvimex.dakar.R
import com.galvimex.dakar.api.DakarApi
import com.galvimex.dakar.api.deserializer.SocialItemDeserializer
import com.galvimex.dakar.model.social.SocialData
import com.galvimex.dakar.model.social.SocialFacebookItem
import com.galvimex.dakar.model.social.SocialInstagramItem
import com.galvimex.dakar.model.social.SocialItem
import com.galvimex.dakar.model.social.SocialTwitterItem
import com.galvimex.dakar.model.social.UnknownSocialItem
import com.galvimex.dakar.start.App
import com.galvimex.dakar.ui.credits.CreditsActivity
import com.galvimex.dakar.ui.menu.ItemMenu
import com.galvimex.dakar.ui.menu.MenuAdapter
import com.galvimex.dakar.ui.mobilegame.MobileGameActivity
import com.galvimex.dakar.ui.multimedia.dailymotion.DailyMotionActivity
import com.galvimex.dakar.ui.social.SocialActivity
import com.galvimex.dakar.ui.social.SocialListAdapter
import com.galvimex.dakar.ui.web.LiveDakarActivity
import com.galvimex.dakar.ui.web.WebDrawerActivity
import com.galvimex.dakar.ui.web.WebUpActivity
import com.galvimex.dakar.util.PreferenceUtils
import com.google.gson.GsonBuilder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Social hub, Live animations, the web entries, credits and the mobile game. */
@RunWith(RobolectricTestRunner::class)
class SocialWebJobTest {

    private val base = "http://127.0.0.1:18080"

    @Test
    fun socialHubShowsEachNetworksPostsAndOpensThem() {
        // As on a phone without the networks' apps: a post opens as a web page.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        val screen = drawerTap(App.launch(), ItemMenu.SOCIAL_HUB) as SocialActivity
        assertTrue(App.texts(screen).containsAll(listOf("Social hub", "Twitter", "Facebook")))
        val twitter = list(screen, 0, 2)
        assertEquals(listOf("Stage 5 under way #rally", "Stage 3 results are in"), twitter.data.map { it.getTextMessage() })
        assertEquals(listOf("Rally Raid", "Stage 5 under way #rally"), twitter.row.let { listOf(it.text(R.id.author_name), it.text(R.id.message)) })
        assertEquals(R.drawable.ic_social_twitter, twitter.icon)
        twitter.row.performClick()
        // App.next waits on the main looper until the tap has started an activity, then builds it;
        // the post's URL is built from two ids, the second being the tw1 post id.
        assertEquals("http://twitter.com/200/status/tw1", pageUrl(App.next() as WebUpActivity))

        // Moving the pager to 1 makes it create the Facebook fragment, which list then finds by
        // its switcher tag.
        screen.viewPager.currentItem = 1
        val facebook = list(screen, 1, 3)
        assertEquals(listOf("Final podium tonight!", "Rest day recap video", "Welcome to the prologue!"), facebook.data.map { it.getTextMessage() })
        assertEquals(listOf("Rally Raid Official", "Final podium tonight!"), facebook.row.let { listOf(it.text(R.id.author_name), it.text(R.id.message)) })
        assertEquals(R.drawable.ic_social_facebook, facebook.icon)
        facebook.row.performClick()
        assertEquals("$base/web/social/fb1", pageUrl(App.next() as WebUpActivity))
    }

    @Test
    fun socialItemClassFollowsTheNetwork() {
        App.server()
        // Pages count from 0, so pages 0 and 1 of size 2 together hold the first four posts.
        val first = DakarApi.pipelineApiManager.getSocialPages(0, 2, null).blockingGet()
        val second = DakarApi.pipelineApiManager.getSocialPages(1, 2, null).blockingGet()
        assertEquals(listOf(SocialFacebookItem::class, SocialTwitterItem::class, SocialInstagramItem::class, UnknownSocialItem::class),
            (first + second).map { it::class })
        assertEquals(listOf("fb1", "fb2"), DakarApi.pipelineApiManager.getSocialPages(0, 2, "facebook").blockingGet()
            .map { (it as SocialFacebookItem).facebookId })

        // The deserializer is tried alone on hand-written JSON: a capitalised "Twitter", a post
        // with no content_type, a bare string and a number each still yield one item, typed
        // UNKNOWN.
        val gson = GsonBuilder().registerTypeAdapter(SocialItem::class.java, SocialItemDeserializer()).create()
        val posts = gson.fromJson("""{"posts": [{"content_type": "instagram", "link": "x"}, {"content_type": "Twitter"},
            {"message": "no network"}, "text", 7]}""", SocialData::class.java).socialItems
        assertEquals(listOf(SocialItem.Type.INSTAGRAM, SocialItem.Type.UNKNOWN, SocialItem.Type.UNKNOWN, SocialItem.Type.UNKNOWN,
            SocialItem.Type.UNKNOWN), posts.map { it.getFeedType() })
    }

    @Test
    fun liveAnimationsShowTheCountryAndSwitchIt() {
        val screen = drawerTap(App.launch(), ItemMenu.LIVE_DAKAR) as LiveDakarActivity
        assertEquals("$base/web/live_country/fr?l=en", pageUrl(screen))
        val main = screen.findViewById<TextView>(R.id.country_tv_0)
        assertEquals("France", main.text.toString())
        val rows = screen.findViewById<LinearLayout>(R.id.fab_container)
        // All children of fab_container but the last are the rows of the other countries.
        val others = (0 until rows.childCount - 1).map { rows.getChildAt(it) }
        assertEquals(listOf("Saudi Arabia", "España"), others.map { it.findViewById<TextView>(R.id.text).text.toString() })

        screen.findViewById<View>(R.id.country_fab_0).performClick()
        // The tap only starts the expanding animation; waitFor runs the looper and its clock until
        // every row and the main label are shown.
        assertTrue(App.waitFor { others.all { it.findViewById<View>(R.id.fab).isShown } && main.isShown })
        // Picking a row swaps labels: the main label takes that country, and the row takes the
        // previous one.
        others[0].findViewById<View>(R.id.fab).performClick()
        assertEquals("Saudi Arabia", main.text.toString())
        assertEquals("France", others[0].findViewById<TextView>(R.id.text).text.toString())
        assertEquals("$base/web/live_country/sa?l=en", pageUrl(screen))
        assertEquals("sa", PreferenceUtils.liveDakarCountry)
        // Once a country is chosen, the rows and the main label are hidden again.
        assertTrue(App.waitFor { others.none { it.findViewById<View>(R.id.fab).isShown } && !main.isShown })
    }

    @Test
    fun liveAnimationsWithoutCountriesShowNoPage() {
        val app = App.launch().application as DakarApplication
        // A config parsed from "{}" lists no countries, so the screen, opened by its own intent,
        // is expected to add no WebView.
        app.setConfig(Gson().fromJson("{}", InitConfig::class.java))
        val screen = App.open(LiveDakarActivity.getLaunchIntent(app))
        assertTrue(App.views(screen.findViewById(R.id.fragment_container)).none { it is WebView })
    }

    @Test
    fun liveAnimationsOpenTheKeptCountryElseTheFirst() {
        val home = App.launch()
        PreferenceUtils.liveDakarCountry = "es"
        // Tapping the drawer header (null) is expected to open the Live screen with the kept
        // country, here Spain.
        val kept = drawerTap(home, null) as LiveDakarActivity
        assertEquals("$base/web/live_country/es?l=en", pageUrl(kept))
        assertEquals("España", kept.findViewById<TextView>(R.id.country_tv_0).text.toString())

        // A code that names no configured country falls back to the first one, fr, which is then
        // stored as the kept country.
        PreferenceUtils.liveDakarCountry = "xx"
        val unknown = drawerTap(home, null) as LiveDakarActivity
        assertEquals("$base/web/live_country/fr?l=en", pageUrl(unknown))
        assertEquals("fr", PreferenceUtils.liveDakarCountry)
    }

    @Test
    fun webEntryShowsTheConfigsPage() {
        val screen = drawerTap(App.launch(), ItemMenu.PARTNERS) as WebDrawerActivity
        assertEquals("Partners", screen.findViewById<Toolbar>(R.id.toolbar).title)
        // Web entries keep the drawer unlocked, so the menu can still be opened from them.
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, screen.findViewById<DrawerLayout>(R.id.drawer_layout).getDrawerLockMode(GravityCompat.START))
        assertEquals("$base/web/partners?l=en", pageUrl(screen))
    }

    @Test
    fun eachWebEntryGetsItsUrl() {
        val home = App.launch()
        // Each entry's expected path under /web/, with the language query the app adds.
        val pages = mapOf(
            ItemMenu.ENVIRONMENTAL to "environmental?l=en",
            ItemMenu.NEWSLETTER to "newsletter?l=en", ItemMenu.SSV to "ssv_classifications?l=en",
            ItemMenu.CLASSIC to "classic_classifications?l=en", ItemMenu.RACE_WITH_BFGOODRICH to "race_with?l=en"
        )
        for ((item, page) in pages) {
            // Only the intent is checked; nothing is built, so each loop taps the same home screen
            // again.
            val intent = drawerTapIntent(home, item)
            assertEquals(item.name, WebDrawerActivity::class.java.name, intent.component?.className)
            assertEquals(item.name, "$base/web/$page", intent.getStringExtra(WebDrawerActivity.EXTRA_URL))
            // The extra carries the entry's ordinal; -1 is the default returned when the extra is
            // missing, so a missing extra fails the check.
            assertEquals(item.ordinal, intent.getIntExtra(WebDrawerActivity.EXTRA_MENU, -1))
        }
        // LIVE starts a VIEW intent with a Custom Tabs session extra instead of one of the app's
        // screens.
        val live = drawerTapIntent(home, ItemMenu.LIVE)
        assertEquals(Intent.ACTION_VIEW to "$base/web/live/m", live.action to live.dataString)
        assertTrue(live.hasExtra("android.support.customtabs.extra.SESSION"))
    }

    @Test
    fun creditsAndMobileGameScreens() {
        val home = App.launch()
        val credits = drawerTap(home, ItemMenu.CREDITS) as CreditsActivity
        assertTrue(App.texts(credits).containsAll(listOf("Credits", "Rally Companion")))

        // No drawer entry lists the mobile game (MOBILE_GAME would open the game's URL): its intent.
        val game = App.open(MobileGameActivity.getLaunchIntent(home))
        assertEquals("Mobile game", game.findViewById<Toolbar>(R.id.toolbar).title)
        game.findViewById<View>(R.id.mobile_game_btn).also { assertTrue(it.isShown) }.performClick()
        // The game activity keeps its own record of the activities it started, so it is read right
        // after the click, without waiting.
        val store = shadowOf(game).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to "$base/web/mobile_game_app", store.action to store.dataString)
        game.findViewById<View>(R.id.btn_play).performClick()
        val video = shadowOf(game).nextStartedActivity
        assertEquals(DailyMotionActivity::class.java.name, video.component?.className)
        // The play button is expected to open the video player on a fixed video id.
        assertEquals("x7stub1", video.getStringExtra(DailyMotionActivity.EXTRA_VIDEO_ID))
    }

    /**
     * single() throws when there is no WebView or more than one, so pageUrl fails loudly rather
     * than picking one.
     */
    private fun View.webView(): WebView = App.views(this).filterIsInstance<WebView>().single()

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** The URL the screen's web page loaded. */
    private fun pageUrl(screen: Activity): String? =
        shadowOf(screen.findViewById<View>(R.id.fragment_container).webView()).lastLoadedUrl

    private class Page(val data: List<SocialItem>, val row: View) {
        /**
         * The resource id Robolectric records for the drawable shows which network icon the row
         * set.
         */
        val icon get() = shadowOf(row.findViewById<ImageView>(R.id.social_icon).drawable).createdFromResId
    }

    /** The posts of the pager's list at [position], once [count] are there, and its first row. */
    private fun list(screen: SocialActivity, position: Int, count: Int): Page {
        // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>".
        val page = screen.supportFragmentManager.findFragmentByTag("android:switcher:${screen.viewPager.id}:$position")!!
        val list = page.requireView().findViewById<RecyclerView>(R.id.recycler_view)
        // Both conditions are needed: the adapter has to hold all count posts, and a row has to be
        // laid out so getChildAt(0) exists. Otherwise the check fails after waitFor's 10-second
        // default.
        assertTrue(App.waitFor { list.adapter?.itemCount == count && list.childCount > 0 })
        return Page((list.adapter as SocialListAdapter).data, list.getChildAt(0))
    }

    /** Taps [item]'s drawer entry (the header for null) and returns the screen it opens. */
    private fun drawerTap(screen: Activity, item: ItemMenu?): Activity = App.open(App.tapDrawer(screen, item))

    /**
     * Returns the started intent without building it, for entries checked by their extras or that
     * open another app.
     */
    private fun drawerTapIntent(screen: Activity, item: ItemMenu?): Intent = App.tapDrawer(screen, item)
}
