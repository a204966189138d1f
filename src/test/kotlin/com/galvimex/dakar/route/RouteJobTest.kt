/*
 * Drives the route screen and the stage detail through the UI and checks several things:
 * per-category stage pagers of seven pages, the texts of stage pages and podiums, and the screens
 * that taps on the map, summary news and video open. It also checks that the stage chosen on one
 * tab sets the zoom and the stage of the other tabs. The helpers look up fragments by type and
 * category and poll with App.waitFor until async loads land. The later tests call AppUtils'
 * current and last stage logic directly with Routes dated relative to now, and parse stage detail
 * dates from the API.
 */
package com.galvimex.dakar.route

import com.galvimex.dakar.ui.route.RouteStagePagerAdapter
import java.io.ByteArrayOutputStream
import java.io.ObjectOutputStream
import android.view.View
import android.widget.Spinner
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.galvimex.dakar.R
import com.galvimex.dakar.api.DakarApi
import com.galvimex.dakar.model.news.News
import com.galvimex.dakar.model.pilot.DakarCategory
import com.galvimex.dakar.model.route.Route
import com.galvimex.dakar.model.route.detail.ExtendedRoute
import com.galvimex.dakar.model.route.detail.RouteDetailStage
import com.galvimex.dakar.start.App
import com.galvimex.dakar.ui.multimedia.dailymotion.DailyMotionActivity
import com.galvimex.dakar.ui.multimedia.photo.PhotoDetailsActivity
import com.galvimex.dakar.ui.menu.ItemMenu
import com.galvimex.dakar.ui.news.detail.NewsDetailsActivity
import com.galvimex.dakar.ui.route.RouteActivity
import com.galvimex.dakar.ui.route.RouteFragment
import com.galvimex.dakar.ui.route.detail.RouteDetailActivity
import com.galvimex.dakar.ui.route.detail.RouteDetailContainerFragment
import com.galvimex.dakar.util.AppUtils
import com.galvimex.dakar.util.PreferenceUtils
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/** The route (stages per category, the map) and the stage detail, against the stand-in's stages.json. */
@RunWith(RobolectricTestRunner::class)
class RouteJobTest {

    /**
     * Keeps only visible, non-blank TextViews, in the order App.views yields them. Order-sensitive
     * asserts rely on that order.
     */
    private fun texts(view: View): List<String> = App.views(view)
        .filter { it is TextView && it.isShown && it.text.isNotBlank() }.map { (it as TextView).text.toString() }

    /** The stage pager of [category]'s tab, once its stages arrived. */
    private fun stages(screen: RouteActivity, category: DakarCategory): ViewPager {
        // first throws NoSuchElementException when no tab fragment exists for the category.
        val fragment = screen.supportFragmentManager.fragments.filterIsInstance<RouteFragment>()
            .first { it.dakarCategory == category }
        // check throws "no stages" if the wait runs out before the view exists and the adapter
        // holds seven pages.
        check(App.waitFor { fragment.view != null && fragment.viewPager.adapter?.count == 7 }) { "no stages" }
        return fragment.viewPager
    }

    /**
     * Finds a page by the tag its view carries. first throws if no view is tagged with that
     * position.
     */
    private fun page(pager: ViewPager, position: Int): View = App.views(pager).first { it.tag == position }

    /** The shown texts of [category]'s tab in the stage detail, once its stage and podium are there. */
    private fun detailTexts(detail: RouteDetailActivity, category: DakarCategory, title: String): List<String> {
        // Looked up again on each call because the tab's fragment and view may not be ready at the
        // first poll.
        val tab = { detail.supportFragmentManager.fragments.filterIsInstance<RouteDetailContainerFragment>()
            .first { it.category == category }.requireView() }
        // Waits until both the stage title and the podium header are shown. The wait's result is
        // not checked, so a shortfall shows up in the caller's asserts.
        App.waitFor { title in texts(tab()) && "Stage ranking" in texts(tab()) }
        return texts(tab())
    }

    @Test
    fun routeEntryShowsTheStagesAndATappedStageItsDetail() {
        val screen = App.tapDrawerEntry(App.launch(), ItemMenu.ROUTE) as RouteActivity
        // Blocks until the bike tab's pager holds all seven stages.
        val bike = stages(screen, DakarCategory.MOTO)
        // every stage of the stand-in is in the past: the pager opens at the last one
        assertEquals(6, bike.currentItem)
        // Positions and stage numbers differ here: position 6 shows "Stage 5". The date is shown
        // as dd/MM/yyyy.
        assertEquals(listOf("Stage 5", "01/09/2025", "Stonegate", "Windmesa", "5 |", "Moreau"), texts(page(bike, 6)))
        // the stages, with their news, can be serialized
        ObjectOutputStream(ByteArrayOutputStream()).writeObject(ArrayList((bike.adapter as RouteStagePagerAdapter).routes))

        // Tapping a stage page starts the stage detail for that stage.
        page(bike, 2).performClick()
        val detail = App.next() as RouteDetailActivity
        val shown = detailTexts(detail, DakarCategory.MOTO, "Stage 2: Redrock - Dunehill")
        // The description is checked as raw HTML text, paragraph tags included.
        assertTrue(shown.toString(), shown.containsAll(listOf("Stage 2",
            "<p>The stage 2 leads the field from Redrock to Dunehill over 455 km.</p>")))
        // the bike podium of stage 2: crews 1, 6 and 5 by their stage times
        val podium = shown.subList(shown.indexOf("Stage ranking") + 1, shown.size)
        // Three podium rows of four fields each (rank, crew number, last name, vehicle), which
        // gives 12 entries.
        assertEquals(listOf("1", "1", "Meyer", "Sandrunner", "2", "6", "Jensen", "Sandrunner", "3", "5", "Moreau", "Dunecat"), podium)

        // the stage map opens as a photo
        val container = detail.supportFragmentManager.fragments.filterIsInstance<RouteDetailContainerFragment>()
            .first { it.category == DakarCategory.MOTO }
        // Tapping the map image starts the photo screen with a one-item URL list served from the
        // local address.
        container.requireView().findViewById<View>(R.id.map_image).performClick()
        val photo = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(PhotoDetailsActivity::class.java.name, photo.component?.className)
        assertEquals(listOf("http://127.0.0.1:18080/img/map/0200.png"), photo.getStringArrayListExtra(PhotoDetailsActivity.EXTRA_URLS))

        // a drop-down row used again for a stage without a name shows no name
        val spinner = container.requireView().findViewById<Spinner>(R.id.spinner)
        // A null convertView makes the adapter inflate a fresh row for position 2.
        val named = container.spinnerAdapter.getDropDownView(2, null, spinner)
        // A named stage's path text starts with "(".
        assertTrue(named.findViewById<TextView>(R.id.path).text.startsWith("("))
        // This Route has only an id and a number, so it has no name to show.
        container.spinnerAdapter.data = listOf(Gson().fromJson("""{"id": "1009", "num": 9}""", Route::class.java))
        // Passing the named row back as convertView proves the bind resets the path to empty
        // instead of leaving the earlier text.
        assertEquals("", container.spinnerAdapter.getDropDownView(0, named, spinner).findViewById<TextView>(R.id.path).text.toString())
    }

    @Test
    fun stageSummaryNewsAndVideoOpenTheirScreensAndAStageWithoutSummaryShowsNone() {
        val screen = App.open(RouteActivity.getLaunchIntent(App.launch())) as RouteActivity
        val bike = stages(screen, DakarCategory.MOTO)
        // The shadow application records started intents in order, so each nextStartedActivity
        // below takes the next one.
        val app = shadowOf(RuntimeEnvironment.getApplication())
        // isShown is false when the view or any ancestor is not visible, so it tests the whole
        // resume block.
        fun shown(position: Int, id: Int) = page(bike, position).findViewById<View>(id).isShown
        // stage 1: the bike summary news and video; stage 2: the news only; stage 3: neither
        App.waitFor { shown(1, R.id.resume_video) }
        assertEquals(listOf(true, true), listOf(shown(1, R.id.resume_text), shown(1, R.id.resume_video)))
        assertEquals(listOf(true, false), listOf(shown(2, R.id.resume_text), shown(2, R.id.resume_video)))
        // Stage 3 has no summary, so the whole container is hidden.
        assertEquals(false, shown(3, R.id.resume_container))

        page(bike, 2).findViewById<View>(R.id.resume_text).performClick()
        val news = app.nextStartedActivity
        assertEquals(NewsDetailsActivity::class.java.name, news.component?.className)
        // The news screen gets a one-item list holding the stage 2 summary, linked to stage id
        // "0200".
        assertEquals(listOf("Summary of the stage 2" to "0200"),
            news.getParcelableArrayListExtra<News>(NewsDetailsActivity.EXTRA_NEWS)!!.map { it.title to it.fkStageId })
        page(bike, 1).findViewById<View>(R.id.resume_video).performClick()
        val video = app.nextStartedActivity
        assertEquals(DailyMotionActivity::class.java.name, video.component?.className)
        // The video screen receives only the video id as an extra.
        assertEquals("x7stub3", video.getStringExtra(DailyMotionActivity.EXTRA_VIDEO_ID))
    }

    @Test
    fun theChosenStageDrivesTheMapAndTheOtherTabs() {
        val home = App.launch()
        val screen = App.open(RouteActivity.getLaunchIntent(home)) as RouteActivity
        val bike = stages(screen, DakarCategory.MOTO)
        // The map starts unzoomed, at scale 1.
        assertEquals(1f, screen.attacher.scale, 0.01f)
        // Setting the page in code must move the map just as a swipe would.
        bike.currentItem = 2
        App.waitFor { Math.abs(screen.attacher.scale - RouteActivity.ZOOM_MEDIUM) < 0.01f }
        assertEquals(2, screen.currentRoute?.stageNumber)
        assertEquals(RouteActivity.ZOOM_MEDIUM, screen.attacher.scale, 0.01f)
        // A negative left edge means the zoomed map was also panned, so the image's left side lies
        // outside the view.
        assertTrue(screen.attacher.displayRect.left < 0)
        // the quad tab opens at the stage chosen on the bike tab
        App.views(screen.window.decorView).first { it is TextView && it.text == "Quad" }.performClick()
        val quad = stages(screen, DakarCategory.QUAD)
        // Polls because the quad pager takes the shared current stage only once its stages load.
        App.waitFor { quad.currentItem == 2 }
        assertEquals(2, quad.currentItem)

        // in the stage detail, a stage chosen in the bike spinner is the one the quad tab shows
        val detail = App.open(RouteDetailActivity.getLaunchIntent(home, "1002", DakarCategory.MOTO)) as RouteDetailActivity
        detailTexts(detail, DakarCategory.MOTO, "Stage 2: Redrock - Dunehill")
        val bikeTab = detail.supportFragmentManager.fragments.filterIsInstance<RouteDetailContainerFragment>()
            .first { it.category == DakarCategory.MOTO }
        // Spinner position 5 is stage 4, so spinner positions differ from stage numbers here as
        // well.
        bikeTab.requireView().findViewById<Spinner>(R.id.spinner).setSelection(5)
        detailTexts(detail, DakarCategory.MOTO, "Stage 4: Oasis Camp - Stonegate")
        // The activity keeps the chosen stage number that the other tabs read.
        assertEquals(4, detail.routeNum)
        App.views(detail.window.decorView).first { it is TextView && it.text == "Quad" }.performClick()
        val quadDetail = detailTexts(detail, DakarCategory.QUAD, "Stage 4: Oasis Camp - Stonegate")
        // The quad tab opens on the stage chosen in the bike spinner, not on the stage the detail
        // was launched with.
        assertTrue(quadDetail.toString(), "Stage 4" in quadDetail)
    }

    /**
     * day_date is sent in epoch seconds (millis / 1000). A live stage gets today's date in the
     * format from AppUtils.getNowBuenosFormat(). Other stages get a fixed past date that never
     * matches today.
     */
    private fun route(num: Int, day: Calendar, live: Boolean = false): Route = Gson().fromJson(
        """{"num": $num, "day_date": ${day.timeInMillis / 1000},
           "str_date": "${if (live) AppUtils.getNowBuenosFormat().format(System.currentTimeMillis()) else "2000-01-01"}"}""",
        Route::class.java)

    /**
     * Dates are relative to the current clock, so the expectations hold on any run day.
     */
    private fun daysFromNow(days: Int) = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, days) }

    /**
     * The two extra ExtendedRoute arguments are null. getLastStageNumber is called on these lists
     * without them.
     */
    private fun extended(routes: List<Route>) = routes.map { ExtendedRoute(it, null, null) }

    @Test
    fun currentAndLastStageFollowTheDates() {
        // a live stage wins and becomes the live stage
        val withLive = listOf(route(1, daysFromNow(-2)), route(2, daysFromNow(-1), live = true), route(3, daysFromNow(1)))
        // The live stage is at index 1. Its number, "2", is also stored as the live stage
        // preference.
        assertEquals(1, AppUtils.getCurrentRoutePosition(withLive))
        assertEquals("2", PreferenceUtils.liveRouteStage)
        // With a live stage, the last stage is the one before it: number 1, also stored as "1".
        assertEquals(1, AppUtils.getLastStageNumber(extended(withLive)))
        assertEquals("1", PreferenceUtils.lastStage)

        // else the first stage still to come; the last stage is the one before it
        val running = listOf(route(1, daysFromNow(-2)), route(2, daysFromNow(-1)), route(3, daysFromNow(1)), route(4, daysFromNow(2)))
        // With no live stage, the index is that of the first stage dated after now: index 2, stage
        // 3.
        assertEquals(2, AppUtils.getCurrentRoutePosition(running))
        assertEquals(2, AppUtils.getLastStageNumber(extended(running)))
        assertEquals("2", PreferenceUtils.lastStage)

        // a rest day before the next stage: the last real stage is found by walking back, not stored
        val afterRest = listOf(route(5, daysFromNow(-3)), route(6, daysFromNow(-2)), route(-1, daysFromNow(-1)), route(7, daysFromNow(1)))
        // The first stage to come is stage 7, at index 3. The stage before it has number -1.
        assertEquals(3, AppUtils.getCurrentRoutePosition(afterRest))
        // Walking back past the -1 entry gives 6. lastStage keeps the "2" written by the previous
        // block, so the preferences carry state through this test.
        assertEquals(6, AppUtils.getLastStageNumber(extended(afterRest)))
        assertEquals("2", PreferenceUtils.lastStage)

        // all stages over: the last one; none yet run: no last stage; no stages at all
        val over = listOf(route(0, daysFromNow(-3)), route(1, daysFromNow(-2)), route(2, daysFromNow(-1)))
        // All stages past: the index of the last one, 2.
        assertEquals(2, AppUtils.getCurrentRoutePosition(over))
        val ahead = listOf(route(0, daysFromNow(1)), route(1, daysFromNow(2)))
        // None started: index 0 as the current stage, while the last stage number is -1.
        assertEquals(0, AppUtils.getCurrentRoutePosition(ahead))
        assertEquals(-1, AppUtils.getLastStageNumber(extended(ahead)))
        // An empty list gives -1 from both methods.
        assertEquals(-1, AppUtils.getCurrentRoutePosition(emptyList()))
        assertEquals(-1, AppUtils.getLastStageNumber(emptyList()))
    }

    @Test
    fun stageDayDatesAreParsedAndABadOneGivesNone() {
        // Starts the local server that the API client reads stage details from.
        App.server()
        val stage = DakarApi.thefanclubApiManager.getRouteStageDetail("1002").blockingGet().stage!!
        assertEquals("2025-01-05", stage.dayDate)
        // The parsed Date formats back to the same yyyy-MM-dd day, so the date string was parsed
        // into a Date.
        assertEquals("2025-01-05", SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(stage.date!!))
        assertEquals(true, stage.imageDisplaying)
        val rest = DakarApi.thefanclubApiManager.getRouteStageDetail("1004").blockingGet().stage!!
        // Stage id "1004" comes back with the image flag false, while "1002" has it true.
        assertEquals(false, rest.imageDisplaying)

        // A day_date in dd/MM/yyyy form parses to a null date and does not throw.
        assertNull(Gson().fromJson("""{"day_date": "05/01/2025"}""", RouteDetailStage::class.java).date)
        // A missing day_date also leaves the date null.
        assertNull(Gson().fromJson("""{"num": 2}""", RouteDetailStage::class.java).date)
    }
}
