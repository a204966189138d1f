/*
 * Runs the news screens under Robolectric: the list fed by the paged listnews flux files, the
 * detail pager opened from a row, the share dialog and the intent it sends, the binding of stage
 * labels, dates and row heights, and audio across detail pages. The tests launch the app through
 * App and open screens from the drawer or by intent. They wait on adapter contents and compare
 * them with the same flux records. Two helpers find the list page by its pager tag and collect the
 * shown texts. One test changes the default time zone and locale and puts both back in a finally,
 * and it also replaces the stored config.
 */
package com.galvimex.dakar.news

import android.widget.ImageView
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.galvimex.dakar.R
import com.galvimex.dakar.databinding.ListItemNewsBinding
import com.galvimex.dakar.model.TypedItem
import com.galvimex.dakar.model.init.InitConfig
import com.galvimex.dakar.model.news.News
import com.galvimex.dakar.start.App
import com.galvimex.dakar.ui.menu.ItemMenu
import com.galvimex.dakar.ui.news.NewsActivity
import com.galvimex.dakar.ui.news.NewsListAdapter
import com.galvimex.dakar.ui.news.NewsListFragment
import com.galvimex.dakar.ui.news.detail.NewsDetailFragment
import com.galvimex.dakar.ui.news.detail.NewsDetailsActivity
import com.galvimex.dakar.ui.sharing.ShareData
import com.galvimex.dakar.ui.sharing.ShareDialogFragment
import com.galvimex.dakar.util.PreferenceUtils
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File
import java.net.URL
import java.util.Locale
import java.util.TimeZone

/** Issue 8: the news list, its paging and ad slots, the detail pager and the share dialog. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class NewsJobTest {

    /**
     * A key that is absent fails here with a NullPointerException, because get returns null for
     * it.
     */
    private fun JsonObject.str(key: String) = get(key).asString

    private fun newsList(screen: Activity): RecyclerView {
        val fm = (screen as AppCompatActivity).supportFragmentManager
        // The news list is page 0 of the activity's pager, found by the tag FragmentPagerAdapter
        // gives that page.
        val fragment = fm.findFragmentByTag("android:switcher:${R.id.view_pager}:0") as NewsListFragment
        // Waits until the list holds a row, but still returns the list after a timeout, so an
        // empty list shows up as a failed assertion later.
        return fragment.recyclerView.also { list -> App.waitFor { (list.adapter?.itemCount ?: 0) > 0 } }
    }

    private fun texts(view: View) = App.views(view).filter { it is TextView && it.isShown }.map { (it as TextView).text.toString() }

    @Test
    fun newsFromTheDrawerOpenTheTappedNewsInTheDetail() {
        val screen = App.tapDrawerEntry(App.launch(), ItemMenu.NEWS)
        // The list's first request is served from this flux file, so its records give the expected
        // titles and their order.
        val expected = App.flux("listnews/en/1,10/20/1/0.ijson")
        val list = newsList(screen)
        // Only texts that match some record's title are kept, so dates, stage labels and ad rows
        // cannot disturb the order check.
        assertEquals(expected.take(3).map { it.str("title") },
            texts(list).filter { t -> expected.any { it.str("title") == t } }.take(3))

        // With ads only in every fourth slot, adapter positions 0 to 2 are all news, so position 1
        // is the second record, expected[1].
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val detail = App.next() as NewsDetailsActivity
        // The position extra tells the detail pager which page to open first.
        assertEquals(1, detail.intent.getIntExtra(NewsDetailsActivity.EXTRA_POSITION, -1))
        val page = detail.supportFragmentManager.findFragmentByTag("android:switcher:${R.id.view_pager}:1") as NewsDetailFragment
        // Waits for more than four rows so that the tapped news's body and the titles of the other
        // news are bound.
        App.waitFor { page.recyclerView.childCount > 4 }
        val shown = texts(page.recyclerView)
        val tapped = expected[1]
        // The tapped news's title, chapo and content must be shown, along with the titles of the
        // records before and after it (expected[0] and expected[2]).
        for (text in listOf("title", "chapo", "content").map { tapped.str(it) } + expected[0].str("title") + expected[2].str("title")) {
            assertTrue("$text in $shown", text in shown)
        }

        // The first row of the detail page holds that page's own share button.
        page.recyclerView.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.btn_share).performClick()
        App.waitFor { detail.supportFragmentManager.findFragmentByTag(ShareDialogFragment.DIALOG_TAG) != null }
        val dialog = detail.supportFragmentManager.findFragmentByTag(ShareDialogFragment.DIALOG_TAG) as ShareDialogFragment
        assertTrue(dialog.dialog!!.isShowing)

        // After a swipe, the header's share button shares the page now shown.
        dialog.dismiss()
        App.waitFor { detail.supportFragmentManager.findFragmentByTag(ShareDialogFragment.DIALOG_TAG) == null }
        // Setting currentItem to 2 moves the pager to the third news without a touch gesture.
        detail.findViewById<ViewPager>(R.id.view_pager).currentItem = 2
        // The share button in actions_container sits outside the pages, so it must pick up
        // whichever page is current.
        detail.findViewById<View>(R.id.actions_container).findViewById<View>(R.id.btn_share).performClick()
        App.waitFor { detail.supportFragmentManager.findFragmentByTag(ShareDialogFragment.DIALOG_TAG) != null }
        val header = detail.supportFragmentManager.findFragmentByTag(ShareDialogFragment.DIALOG_TAG) as ShareDialogFragment
        assertTrue(header.dialog!!.isShowing)
        // The dialog's shareData argument carries the title that will be shared, and it must be
        // the third record's title.
        assertEquals(expected[2].str("title"), header.requireArguments().getParcelable<ShareData>("shareData")!!.mTitle)
    }

    @Test
    fun pagesLoadUntilAShortPageWithAnAdInEveryFourthSlot() {
        App.launch()
        val list = newsList(App.open(NewsActivity.getLaunchIntent(RuntimeEnvironment.getApplication())))
        val adapter = list.adapter as NewsListAdapter
        // Waits for the whole first page of 20 before the listener is wrapped, so only the
        // requests made after it are counted.
        App.waitFor { adapter.news.size == 20 }
        var requests = 0
        val loadNext = adapter.onPaginationListener
        // The wrapper counts each pagination call and still runs the adapter's own loader, so
        // loading goes on as usual.
        adapter.onPaginationListener = { requests++; loadNext?.invoke() }

        // Scrolling to the last row triggers the request for the next page.
        list.scrollToPosition(adapter.itemCount - 1)
        App.waitFor { adapter.news.size > 20 }
        val pages = App.flux("listnews/en/1,10/20/1/0.ijson") + App.flux("listnews/en/1,10/20/2/0.ijson")
        // Page 1 holds 20 records and page 2 holds one, 21 in all; the row counts below rest on
        // these sizes.
        assertEquals(21, pages.size)
        assertEquals(pages.map { it.str("id") }, adapter.news.map { it.id })
        // 20 news of page 1 with their 6 ads, then page 2's one news at 26 and an ad at 27.
        assertEquals(28, adapter.itemCount)
        // The rule is checked row by row: rows 3, 7, 11 and so on are type 1000, and every other
        // row is news. For 21 news this gives 7 ad rows and 28 rows in all.
        adapter.data.forEachIndexed { i, row -> assertEquals("row $i", i % 4 == 3, row.type == 1000) }

        // Page 2 had fewer than countPerPage news: the end of the list asks for nothing more.
        list.scrollToPosition(0)
        // The condition is always false, so this only lets the scroll back to the top settle
        // before the second scroll down.
        App.waitFor(500) { false }
        list.scrollToPosition(adapter.itemCount - 1)
        App.waitFor(1000) { false }
        // Only the page 2 request was ever made, because the short page stopped any further
        // pagination.
        assertEquals(1, requests)
        assertEquals(28, adapter.itemCount)
    }

    /**
     * Builds a News from JSON so each test can set its id, type, stage and image freely; a null
     * stage is written as JSON null.
     */
    private fun news(id: String, type: String, stage: String?, image: String) = Gson().fromJson(
        """{"id":"$id","unixtime":1736352000,"news_type":"$type","title":"T $id","content":"C $id",
           "stage":${stage?.let { "\"$it\"" }},"news_img":"$image"}""", News::class.java)

    @Test
    fun rowsShowTheStageLabelTheLocaleDateAndAShorterRowWithoutImage() {
        val screen = App.launch()
        // Each stage code is paired with the label its row must show. The rest-day, prologue and
        // stage-number codes get labels, and the other codes here, null included, must show an
        // empty label.
        val stages = listOf("R2" to "Rest day", "00P0" to "Prologue", "0512" to "Stage 05", "0000" to "",
            "10000" to "", "5" to "", null to "")
        // Seven news without an image, one for each stage code, then one of type 10 whose image is
        // served by the local test server.
        val rows = stages.mapIndexed { i, (stage, _) -> TypedItem(1, news("s$i", "1", stage, "")) } +
            TypedItem(1, news("t10", "10", "0512", "http://127.0.0.1:${App.server().port()}/img/n.png"))
        val parent = RecyclerView(screen).apply { layoutManager = LinearLayoutManager(screen) }
        val zone = TimeZone.getDefault()
        val locale = Locale.getDefault()
        // The date text is formatted in the default time zone, so UTC is set to get a fixed
        // expected text. The old zone and locale are restored in the finally.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"))
        try {
            // Assigning data inserts the ad rows itself, based on the banner tag in the stored
            // config.
            val adapter = NewsListAdapter().apply { data = rows }
            // With the config's banner tag there is an ad after every three news.
            assertEquals(listOf(1, 1, 1, 1000), adapter.data.take(4).map { it.type })
            // Creates a fresh holder of view type 1, the news row, binds the given position to it
            // and returns its data binding.
            fun bind(position: Int) = adapter.createViewHolder(parent, 1).also { adapter.bindViewHolder(it, position) }
                .bindings as ListItemNewsBinding
            // Only the positions of news rows are bound, so shown[i] lines up with stages[i] even
            // though there are ad rows.
            val shown = adapter.data.indices.filter { adapter.data[it].type == 1 }.map { bind(it) }
            stages.forEachIndexed { i, (_, label) ->
                assertEquals(View.VISIBLE, shown[i].stage.visibility)
                assertEquals(label, shown[i].stage.text.toString())
            }
            // The row with an image hides its stage label and takes the full news_height; a row
            // without an image takes the shorter height.
            val withImage = shown.last()
            assertEquals(View.GONE, withImage.stage.visibility)
            assertEquals(screen.resources.getDimensionPixelOffset(R.dimen.news_height), withImage.root.layoutParams.height)
            assertEquals(screen.resources.getDimensionPixelOffset(R.dimen.news_height_without_background), shown[0].root.layoutParams.height)
            // The fixed unixtime, rendered in UTC as the day, the month and the hour with an h.
            assertEquals("08 Jan  16h00", withImage.date.text.toString())

            // Under an Arabic locale the time is written with a colon and no h, so the date format
            // must follow the locale.
            Locale.setDefault(Locale("ar"))
            val arabic = bind(0).date.text.toString()
            assertTrue(arabic, arabic.contains(':') && !arabic.contains('h'))
        } finally {
            Locale.setDefault(locale)
            TimeZone.setDefault(zone)
        }

        // Without a banner tag in the config, no ad slots.
        PreferenceUtils.initConfig = Gson().fromJson("{}", InitConfig::class.java)
        // With an empty config there is no banner tag, so no type-1000 rows are inserted.
        assertTrue(NewsListAdapter().apply { data = rows }.data.none { it.type == 1000 })

        // A news is the same news, as a key too, whatever its texts.
        assertEquals(1, hashSetOf(news("n1", "1", null, ""), news("n1", "3", "0512", "x")).size)
    }

    @Test
    fun audioOfAPageStopsWhenAnotherPageIsShown() {
        val urls = listOf(1, 2).map { "http://127.0.0.1:${App.server().port()}/audio/$it.m4a" }
        // Robolectric's MediaPlayer plays only the sources it has media info for; each url is
        // given 60 000 ms of audio and no preparation delay.
        urls.forEach { ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(it), ShadowMediaPlayer.MediaInfo(60_000, 0)) }
        val items = urls.mapIndexed { i, url -> Gson().fromJson("""{"id": "a$i", "title": "A $i", "content_url": "$url"}""", News::class.java) }
        // Opens the detail pager on the two audio news, starting at page 0.
        val detail = App.open(NewsDetailsActivity.getLaunchIntent(App.launch(), items, 0))
        val play = detail.findViewById<ImageView>(R.id.btn_play)
        play.performClick()
        // Once playback starts, the play button's drawable changes to the pause icon.
        assertTrue(App.waitFor { shadowOf(play.drawable).createdFromResId == R.drawable.ic_audio_pause })
        detail.findViewById<ViewPager>(R.id.view_pager).currentItem = 1
        // Moving to the second page must stop the first page's audio, and the button is checked
        // right away, with no wait, for the play icon again.
        assertEquals(R.drawable.ic_audio_play, shadowOf(play.drawable).createdFromResId)
    }

    @Test
    fun shareSendsTheNewsTitleStoreLinkAndPictureToTheChosenApp() {
        App.launch()
        val app = RuntimeEnvironment.getApplication()
        // The package manager is given this one share target for ACTION_SEND with type image/, so
        // the dialog lists exactly one app.
        val target = ResolveInfo().apply {
            activityInfo = ActivityInfo().apply {
                packageName = "org.example.chat"; name = "org.example.chat.Share"
                applicationInfo = ApplicationInfo().apply { packageName = "org.example.chat"; nonLocalizedLabel = "Chat" }
            }
        }
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_SEND).setType("image/"), target)
        val screen = App.open(NewsActivity.getLaunchIntent(app)) as AppCompatActivity
        val list = newsList(screen)
        val adapter = list.adapter as NewsListAdapter
        // This text is expected after the news title in every shared message.
        val store = "\n\nhttps://play.google.com/store/apps/details?id=com.galvimex.anddakarworld"

        // Scrolls to a row and taps its share button, then picks the only listed app. It waits
        // until the dialog closes and returns the intent that was started.
        fun share(position: Int): Intent {
            list.scrollToPosition(position)
            App.waitFor { list.findViewHolderForAdapterPosition(position) != null }
            list.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(R.id.btn_share).performClick()
            App.waitFor { screen.supportFragmentManager.findFragmentByTag(ShareDialogFragment.DIALOG_TAG) != null }
            val dialog = screen.supportFragmentManager.findFragmentByTag(ShareDialogFragment.DIALOG_TAG) as ShareDialogFragment
            val apps = dialog.requireView().findViewById<RecyclerView>(R.id.rv)
            App.waitFor { apps.childCount > 0 }
            assertEquals(listOf("Chat"), texts(apps))
            apps.getChildAt(0).performClick()
            // The application shadow records started activities; peek leaves the intent in place
            // so that nextStartedActivity can take it afterwards.
            val started = shadowOf(app)
            assertTrue(App.waitFor { started.peekNextStartedActivity() != null })
            App.waitFor { screen.supportFragmentManager.findFragmentByTag(ShareDialogFragment.DIALOG_TAG) == null }
            return started.nextStartedActivity
        }

        // Row 0 of the served list is taken to be a news that has a picture.
        val withPicture = adapter.data[0].item as News
        val sent = share(0)
        assertEquals(ComponentName("org.example.chat", "org.example.chat.Share"), sent.component)
        assertEquals(Intent.ACTION_SEND, sent.action)
        assertEquals("image/", sent.type)
        assertEquals(withPicture.title, sent.getStringExtra(Intent.EXTRA_TITLE))
        assertEquals(withPicture.title + store, sent.getStringExtra(Intent.EXTRA_TEXT))
        assertEquals(app.getString(R.string.app_name), sent.getStringExtra(Intent.EXTRA_SUBJECT))
        // The picture is cached under the hash code of its url plus .jpeg and shared through the
        // cache file provider's sharing path.
        val name = withPicture.firstImageUrl.hashCode().toString() + ".jpeg"
        assertEquals(Uri.parse("content://com.galvimex.anddakarworld.cachefileprovider/sharing/$name"),
            sent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
        // The picture file must already be written to the cache when the intent is sent.
        assertTrue(File(app.cacheDir, "sharing/$name").length() > 0)

        // A news without picture is sent with its text and no stream.
        val position = adapter.data.indexOfFirst { (it.item as? News)?.firstImageUrl == null && it.type == 1 }
        // The first news row without an image, found by type 1 and a null firstImageUrl.
        val noPicture = adapter.data[position].item as News
        val textOnly = share(position)
        // Without a picture the action is ACTION_SEND_MULTIPLE, and the stream list is empty or
        // absent.
        assertEquals(Intent.ACTION_SEND_MULTIPLE, textOnly.action)
        assertEquals(noPicture.title + store, textOnly.getStringExtra(Intent.EXTRA_TEXT))
        assertTrue(textOnly.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM).isNullOrEmpty())
    }
}
