/*
 * Runs the multimedia screens end to end under Robolectric and checks them against the flux files
 * the app loads. Each test launches the app through App and opens a screen from the drawer or by
 * launch intent. It waits for the lists to fill, then compares what the RecyclerViews hold or show
 * with the same records read through App.flux. The photo tests go from the gallery tab into an
 * album and on to a photo's detail pager, and the video test follows every filter stage into the
 * player. The helpers find a pager page by its switcher tag, wait for a list to have items and
 * collect its visible texts in view order.
 */
package com.galvimex.dakar.multimedia

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.galvimex.dakar.model.stage.Stage
import android.view.View
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.galvimex.dakar.R
import com.galvimex.dakar.api.DakarApi
import com.galvimex.dakar.model.image.Gallery
import com.galvimex.dakar.model.video.Video
import com.galvimex.dakar.start.App
import com.galvimex.dakar.ui.menu.ItemMenu
import com.galvimex.dakar.ui.multimedia.MultimediaActivity
import com.galvimex.dakar.ui.multimedia.MultimediaActivity.MultiMediaAdapter
import com.galvimex.dakar.ui.multimedia.dailymotion.DailyMotionActivity
import com.galvimex.dakar.ui.multimedia.photo.AlbumDetailActivity
import com.galvimex.dakar.ui.multimedia.photo.AlbumDetailFragment
import com.galvimex.dakar.ui.multimedia.photo.PhotoDetailsActivity
import com.galvimex.dakar.ui.multimedia.photo.PhotoListAdapter
import com.galvimex.dakar.ui.multimedia.video.VideoListFragment
import com.galvimex.dakar.ui.sharing.ShareDialogFragment
import com.galvimex.dakar.util.AppUtils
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
import java.net.URL

/** Issue 9: galleries, album pages and photo detail; videos per filter stage and their player. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class MultimediaJobTest {

    /**
     * JsonObject.get returns null for an absent key, so a missing field fails here with a
     * NullPointerException and not with an assertion message.
     */
    private fun JsonObject.str(key: String) = get(key).asString

    /**
     * FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>", so this finds
     * the page already attached at that position; the !! fails the test if the pager has not
     * created it yet.
     */
    private fun pagerFragment(screen: MultimediaActivity, position: Int): Fragment =
        screen.supportFragmentManager.findFragmentByTag("android:switcher:${R.id.view_pager}:$position")!!

    /**
     * Waits until the page's adapter has at least one item. The waitFor result is ignored, so a
     * list that stays empty is still returned and the later assertions are what fail.
     */
    private fun list(fragment: Fragment) = fragment.requireView().findViewById<RecyclerView>(R.id.recycler_view)
        .also { list -> App.waitFor { (list.adapter?.itemCount ?: 0) > 0 } }

    /**
     * Only shown TextViews are kept, so hidden labels in a row do not shift the indices the tests
     * read, such as first[0] for the title and first[1] for the duration.
     */
    private fun texts(view: View) = App.views(view).filter { it is TextView && it.isShown }.map { (it as TextView).text.toString() }

    @Test
    fun galleriesFromTheDrawerOpenTheTappedAlbumWithItsPhotos() {
        // The cast fails the test if the drawer entry starts any activity other than the
        // multimedia screen.
        val screen = App.tapDrawerEntry(App.launch(), ItemMenu.PHOTO_VIDEO) as MultimediaActivity
        // The tab strip's first child holds one view per page, so clicking its child at
        // POSITION_PHOTO selects the photo page.
        val tabs = screen.findViewById<View>(R.id.tab_points_layout) as android.view.ViewGroup
        (tabs.getChildAt(0) as LinearLayout).getChildAt(MultiMediaAdapter.POSITION_PHOTO).performClick()
        // The expected galleries come from the same flux file the screen loads, so the order
        // checked is the file's order.
        val galleries = App.flux("listgalleries/en.ijson")
        val list = list(pagerFragment(screen, MultiMediaAdapter.POSITION_PHOTO))
        assertEquals(galleries.map { it.str("title") }, texts(list))
        // Three galleries, then the ad slot that the config's news banner tag gives.
        assertEquals(listOf(3, 3, 3, 1000), (list.adapter as PhotoListAdapter).data.map { it.type })

        // The second gallery is tapped rather than the first, so a screen that always opened the
        // first album would fail the title check.
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        // App.next() gives the activity the tap started, and the cast checks that it is the album
        // screen.
        val album = App.next() as AlbumDetailActivity
        val fragment = album.supportFragmentManager.findFragmentById(R.id.fragment_container) as AlbumDetailFragment
        App.waitFor { fragment.adapter.data.isNotEmpty() }
        assertEquals(galleries[1].str("title"), album.findViewById<androidx.appcompat.widget.Toolbar>(com.galvimex.anddakarworld.R.id.toolbar).title.toString())
        // The expected photos are read from the flux path built from the tapped gallery's id
        // followed by 100 and 0, and they are compared as image urls in order.
        assertEquals(App.flux("listgalleriesphotos/${galleries[1].str("id")}/100/0.ijson").map { it.str("img_url") },
            fragment.adapter.data.map { it.url })
    }

    @Test
    fun albumPagesThroughAllPhotosByLimitAndOffsetIntoThePhotoDetail() {
        App.launch()
        val app = RuntimeEnvironment.getApplication()
        // blockingGet runs the galleries request on the test thread; the id of its first image
        // names the album whose photos are expected.
        val gallery: Gallery = DakarApi.thefanclubApiManager.listGalleries.blockingGet()
        val photos = App.flux("listgalleriesphotos/${gallery.images!![0].id}/100/0.ijson")
        // The album loads in pages of 18, so more photos than that are needed for a second page to
        // be requested at all.
        assertTrue("more photos than a page of 18", photos.size > 18)

        val album = App.open(AlbumDetailActivity.getLaunchIntent(app, gallery, 0)) as AlbumDetailActivity
        val fragment = album.supportFragmentManager.findFragmentById(R.id.fragment_container) as AlbumDetailFragment
        App.waitFor { fragment.adapter.data.isNotEmpty() }
        // Scrolling to the last loaded item is what asks the album for its next page.
        fragment.recyclerView.scrollToPosition(fragment.adapter.itemCount - 1)
        App.waitFor { fragment.adapter.data.size >= photos.size }
        // The condition is always false, so this is a fixed one-second wait; any extra or repeated
        // page that arrives in that time makes the exact list comparison below fail.
        App.waitFor(1000) { false }
        assertEquals(photos.map { it.str("img_url") }, fragment.adapter.data.map { it.url })

        val last = photos.size - 1
        // The last photo must have a bound view holder before it can be clicked, so the test
        // scrolls to it and waits for the holder.
        fragment.recyclerView.scrollToPosition(last)
        App.waitFor { fragment.recyclerView.findViewHolderForAdapterPosition(last) != null }
        fragment.recyclerView.findViewHolderForAdapterPosition(last)!!.itemView.performClick()
        val detail = App.next() as PhotoDetailsActivity
        // The detail pager opens at the clicked index, so that page is found by the switcher tag
        // of the same position.
        val page = detail.supportFragmentManager.findFragmentByTag("android:switcher:${R.id.view_pager}:$last")!!
        assertEquals(photos[last].str("caption"), page.requireView().findViewById<TextView>(R.id.text).text.toString())
        detail.findViewById<View>(R.id.btn_share).performClick()
        assertTrue(App.waitFor { detail.supportFragmentManager.findFragmentByTag(ShareDialogFragment.DIALOG_TAG) != null })
    }

    @Test
    fun videosOfEachFilterStageTagWithDurationsOpenThePlayer() {
        App.launch()
        // Opens the screen straight by intent; the video page is then found by its pager position.
        val screen = App.open(MultimediaActivity.getLaunchIntent(RuntimeEnvironment.getApplication())) as MultimediaActivity
        val fragment = pagerFragment(screen, MultiMediaAdapter.POSITION_VIDEO) as VideoListFragment
        val list = list(fragment)
        // The stages from last to first, each with the videos of its tag.
        val expected = App.flux("get_filter_stages/en.ijson").reversed()
            .flatMap { App.flux("get_dailymotion_videos/en/${it.str("tag")}.ijson") }
        // Waits until the adapter holds as many videos as all the stage files together, then waits
        // a fixed second so that extra rows also break the exact id list.
        App.waitFor { fragment.adapter.data.size >= expected.size }
        App.waitFor(1000) { false }
        // Each row wraps its Video in item. The ids are compared in order, so the stages must be
        // loaded from last to first and each stage's videos kept together.
        assertEquals(expected.map { it.str("id") }, fragment.adapter.data.map { (it.item as Video).id })

        // The visible texts of the first row are the title and then the formatted duration.
        val first = texts(list.findViewHolderForAdapterPosition(0)!!.itemView)
        assertEquals(expected[0].str("title"), first[0])
        // Builds a Video holding only a duration through Gson, so the expected text comes from the
        // app's own getDuration formatting.
        fun duration(s: Int) = AppUtils.getDuration(Gson().fromJson("""{"duration":$s}""", Video::class.java))
        assertEquals(duration(expected[0].get("duration").asInt), first[1])
        // Minutes, then the seconds in two digits.
        assertEquals(listOf("0'00", "0'09", "1'00", "62'05"), listOf(0, 9, 60, 3725).map { duration(it) })

        // The tap starts the player with the video id as an extra, and the player's WebView is
        // expected to load the embed url for that id with autoplay on.
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val player = App.next() as DailyMotionActivity
        assertEquals(expected[0].str("id"), player.intent.getStringExtra(DailyMotionActivity.EXTRA_VIDEO_ID))
        val view = player.findViewById<WebView>(R.id.dm_web_view)
        assertEquals("https://www.dailymotion.com/embed/video/${expected[0].str("id")}?autoplay=1", shadowOf(view).lastLoadedUrl)

        // A stage without a tag is passed over like an empty one, and the spinner stops.
        val untagged = Gson().fromJson("""{"name": "Rest day", "num": 9}""", Stage::class.java)
        // The stage is parsed with no tag field and is put in front of the stages the adapter
        // already has.
        fragment.adapter.stages = listOf(untagged) + fragment.adapter.stages!!
        // Reloads from the current stage. The adapter must step past the untagged stage, finish
        // with currentStage null and keep exactly the videos it already had.
        fragment.loadData(fragment.adapter.currentStage)
        assertTrue(App.waitFor { fragment.adapter.currentStage == null && fragment.adapter.data.size == expected.size })
        // Even though the untagged stage sends no request, the refresh spinner still has to stop.
        assertTrue(App.waitFor { !fragment.requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).isRefreshing })
    }
}
