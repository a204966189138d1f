package com.galvimex.dakar.home

import android.app.Activity
import android.view.View
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import com.atinternet.tracker.Tracker
import com.galvimex.dakar.R
import com.galvimex.dakar.api.DakarApi
import com.galvimex.dakar.base.BaseActivity
import com.galvimex.dakar.model.AdItem
import com.galvimex.dakar.start.App
import com.galvimex.dakar.ui.home.HomeActivity
import com.galvimex.dakar.ui.home.HomeAdapter
import com.galvimex.dakar.ui.sharing.ShareDialogFragment
import com.galvimex.dakar.util.AppUtils
import com.galvimex.dakar.util.PreferenceUtils
import com.google.android.gms.ads.doubleclick.PublisherAdView
import com.galvimex.stubserver.StubServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Home after the start: the media list of the stand-in's items, the live tabs, the interstitial rule. */
@RunWith(RobolectricTestRunner::class)
class HomeJobTest {

    /** The stand-in's news of the first category (bikes), newest first. */
    private val news = listOf("Final standings take shape", "Leaders trade places again",
        "A quiet rest day at Oasis Camp", "Navigation trap on the first loop", "Opening ceremony draws a crowd")

    private fun list(home: Activity) = App.views(home.window.decorView)
        .filterIsInstance<RecyclerView>().first { it.id == R.id.recycler_view && it.isShown }

    private fun loaded(home: Activity): HomeAdapter {
        val adapter = list(home).adapter as HomeAdapter
        assertTrue(App.waitFor { adapter.newsList.isNotEmpty() })
        return adapter
    }

    @Test
    fun homeShowsTheStandInItemsAfterTheStart() {
        val home = App.launch()
        assertTrue(home is HomeActivity)
        val adapter = loaded(home)
        val rows = App.rows(list(home))

        // The countdown page, the two media cards, then the news with an ad slot after the third.
        val countdown = list(home).getChildAt(0).findViewById<WebView>(R.id.home_count_down)
        assertTrue(shadowOf(countdown).lastLoadDataWithBaseURL.data.contains("/web/countdown"))
        assertEquals(listOf("Videos"), rows[1])
        assertEquals(listOf("Photos"), rows[2])
        val titles = rows.values.mapNotNull { row -> row.firstOrNull { it in news } }
        assertEquals(news, titles.take(5))
        assertTrue(rows[3]!!.containsAll(listOf("Stage 05", news[0])))
        val ad = adapter.data.indexOfFirst { it is AdItem }
        assertEquals(6, ad)
        assertEquals(listOf<String>(), rows[ad])
        // Not live: one page, so no tab strip, and no tracking button.
        assertEquals(1, home.findViewById<ViewPager>(R.id.home_view_pager).adapter!!.count)
        assertEquals(View.GONE, home.findViewById<View>(R.id.tab_points_layout).visibility)
        assertNull(home.findViewById(R.id.tracking_button))
    }

    @Test
    fun adSlotsHideOnFailureAndPullToRefreshAndShareWork() {
        val home = App.launch()
        val adapter = loaded(home)
        val list = list(home)

        val slot = row(list, adapter.data.indexOfFirst { it is AdItem }).findViewById<View>(R.id.ad_container)
        assertEquals("/0000/stub/banner_news_en", (App.views(slot).first { it is PublisherAdView } as PublisherAdView).adUnitId)
        assertEquals(View.GONE, slot.visibility)
        list.scrollToPosition(0)
        App.waitFor(500) { false }

        // A pull from the top rebuilds the list: the countdown's page hit is sent again.
        val countdownHits = { Tracker.getSentHits().count { it.contains("grand-depart") } }
        val before = countdownHits()
        pullToRefresh(home.findViewById(R.id.swipe_refresh_layout))
        assertTrue(App.waitFor { countdownHits() == before + 1 && adapter.newsList.isNotEmpty() })

        // Share on a news row: its click hit, then the share dialog.
        row(list, 3).findViewById<View>(R.id.btn_share).performClick()
        assertTrue(App.waitFor { fragments((home as AppCompatActivity).supportFragmentManager).any { it is ShareDialogFragment } })
        assertTrue(Tracker.getSentHits().last().contains(android.net.Uri.encode("2019::Partage::<<${news[0]}>>")))
    }

    @Test
    fun homeTakesTheRefreshedConfigAndShowsTheLiveTabsWhenTheRaceIsLive() {
        val first = App.launch()
        try {
            StubServer.setConfigValue("is_live", "true")
            StubServer.setConfigValue("show_live_button", "true")
            // Home asks the config service again: the live config replaces the stored one.
            App.open(HomeActivity.getLaunchIntent(first))
            assertTrue(App.waitFor { DakarApi.initConfig.isLive })

            val home = App.open(HomeActivity.getLaunchIntent(first))
            loaded(home)
            assertEquals(AppUtils.categories.size, home.findViewById<ViewPager>(R.id.home_view_pager).adapter!!.count)
            val tabs = home.findViewById<View>(R.id.tab_points_layout)
            assertEquals(View.VISIBLE, tabs.visibility)
            assertEquals(AppUtils.categories.map { home.getString(it.labelId) }, App.texts(tabs))
            assertTrue(home.findViewById<View>(R.id.tracking_button).isShown)
            val header = App.views(home.window.decorView).first { it.id == R.id.view_animator && it.isShown }
            assertTrue(App.waitFor { App.texts(header).contains("Stage ranking") })
            val texts = App.texts(header)
            assertTrue(texts.first().endsWith("Stage 5"))
            assertEquals("Stonegate - Windmesa / Special: 361 km", texts[1])
            assertEquals(listOf("Moreau", "Jensen", "Garcia"), texts.filter { it in setOf("Moreau", "Jensen", "Garcia") })
            // Live: no countdown before the media.
            assertEquals(listOf("Videos"), App.texts(list(home).getChildAt(0)))
        } finally {
            StubServer.setConfigValue("is_live", null)
            StubServer.setConfigValue("show_live_button", null)
        }
    }

    @Test
    fun interstitialIsAskedForOnlyStrictlyAfterTheIntervalAndRenewedWhileLoading() {
        val home = App.launch()
        App.waitFor(500) { false }
        val method = BaseActivity::class.java.getDeclaredMethod("checkAndShowInterstitialAd",
            Boolean::class.javaPrimitiveType, String::class.java).apply { isAccessible = true }
        val tag = DakarApi.initConfig.dfpSettings!!.adUnits!!.interstitialGeneral!!.adTag
        val interval = DakarApi.initConfig.dfpSettings!!.interstitialUpdate * 1000L
        fun check(ignoreTimeout: Boolean = false) = method.invoke(home, ignoreTimeout, tag)
        // The app reads the wall clock: 300.5 s count as 300, so no request starts and the second
        // check has nothing loading to renew.
        PreferenceUtils.lastInterstitialAd = System.currentTimeMillis() - interval - 500
        val notYet = PreferenceUtils.lastInterstitialAd
        check()
        check()
        assertEquals(notYet, PreferenceUtils.lastInterstitialAd)

        // 301.5 s: a request starts; while it loads, the next check renews the time.
        PreferenceUtils.lastInterstitialAd = System.currentTimeMillis() - interval - 1500
        val passed = PreferenceUtils.lastInterstitialAd
        check()
        assertEquals(passed, PreferenceUtils.lastInterstitialAd)
        val beforeRenewal = System.currentTimeMillis()
        check()
        val renewed = PreferenceUtils.lastInterstitialAd
        assertTrue(renewed >= beforeRenewal)

        // Once the load failed, the renewed time holds the next request back...
        App.waitFor(300) { false }
        check()
        check()
        assertEquals(renewed, PreferenceUtils.lastInterstitialAd)
        // ...unless the timeout is ignored, as at the launch.
        check(true)
        check()
        assertTrue(PreferenceUtils.lastInterstitialAd > renewed)
    }

    /** The row at [position] of [list], scrolled down to as a user does. */
    private fun row(list: RecyclerView, position: Int): View {
        repeat(20) {
            list.findViewHolderForAdapterPosition(position)?.let { return it.itemView }
            list.scrollBy(0, list.height / 3)
            App.waitFor(200) { false }
        }
        error("no row $position")
    }

    private fun fragments(manager: FragmentManager): List<Fragment> =
        manager.fragments.flatMap { listOf(it) + fragments(it.childFragmentManager) }

    /**
     * What SwipeRefreshLayout does when a pull from the top is let go: it calls its refresh
     * listener (at the end of the spinner's animation, which only a drawn frame ends).
     */
    private fun pullToRefresh(layout: SwipeRefreshLayout) {
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(layout) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }
}
