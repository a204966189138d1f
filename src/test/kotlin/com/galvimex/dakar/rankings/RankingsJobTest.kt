package com.galvimex.dakar.rankings

import com.galvimex.dakar.db.DakarContract.Favorites
import com.galvimex.dakar.model.pilot.PilotTeam
import com.galvimex.dakar.model.ranking.TeamItem
import com.galvimex.dakar.ui.rankings.RankingsAdapter
import android.view.View
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galvimex.dakar.R
import com.galvimex.dakar.api.DakarApi
import com.galvimex.dakar.db.DbUtils
import com.galvimex.dakar.model.pilot.Pilot
import com.galvimex.dakar.start.App
import com.galvimex.dakar.ui.menu.ItemMenu
import com.galvimex.dakar.ui.rankings.RankingsActivity
import com.galvimex.dakar.ui.web.WebUpActivity
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Rankings per category and stage, withdrawals and favourites, against the stand-in's rankings.json. */
@RunWith(RobolectricTestRunner::class)
class RankingsJobTest {

    private fun texts(view: View): List<String> = App.views(view)
        .filter { it is TextView && it.isShown && it.text.isNotBlank() }.map { (it as TextView).text.toString() }

    /** The bike tab (the first) of the rankings. */
    private fun bikeTab(screen: RankingsActivity): View {
        val tab = { screen.supportFragmentManager.findFragmentByTag("android:switcher:${R.id.view_pager}:0")?.view }
        check(App.waitFor { tab() != null }) { "no bike tab" }
        return tab()!!
    }

    /** The rankings screen once its stages and the bike tab's general ranking arrived. */
    private fun ready(screen: RankingsActivity): RankingsActivity {
        val list = bikeTab(screen).findViewById<RecyclerView>(R.id.recycler_view)
        check(App.waitFor { screen.findViewById<Spinner>(R.id.spinner).adapter.count == 10 && list.childCount > 0 })
        return screen
    }

    /** Chooses the spinner entry [position] and returns the bike tab's rows once [first] heads them. */
    private fun choose(screen: RankingsActivity, position: Int, first: String): List<List<String>> {
        screen.findViewById<Spinner>(R.id.spinner).setSelection(position)
        val list = bikeTab(screen).findViewById<RecyclerView>(R.id.recycler_view)
        val rows = { (0 until list.childCount).map { texts(list.getChildAt(it)) } }
        App.waitFor { rows().firstOrNull()?.firstOrNull() == first }
        return rows()
    }

    @Test
    fun rankingsEntryShowsTheGeneralAndAStageRankingAndOpensAPilot() {
        val screen = ready(App.tapDrawerEntry(App.launch(), ItemMenu.RANKINGS) as RankingsActivity)
        val list = bikeTab(screen).findViewById<RecyclerView>(R.id.recycler_view)
        // the general ranking: the bike crews still running (crew 7 withdrew), by their total time
        assertEquals(7, list.adapter!!.itemCount)
        assertEquals(listOf("1", "5", "S. Moreau", "Argentina", "Dunecat", "Red Mesa Racing", "19:05:26"), texts(list.getChildAt(0)))
        assertEquals(listOf("2", "6", "I. Jensen", "Poland", "Sandrunner", "Oasis Works", "+00:11:03"), texts(list.getChildAt(1)))

        // stage 1: general, favourites, Motul and withdrawals come before the prologue and stage 1
        val stage1 = choose(screen, 5, "1")
        assertEquals(listOf("Stage 1"), texts(screen.findViewById<Spinner>(R.id.spinner).selectedView))
        assertEquals(listOf("1", "7", "N. Marchal", "Norway", "Kestrel", "Nomad Sport", "03:12:02"), stage1[0])
        assertEquals(listOf("2", "5", "S. Moreau", "Argentina", "Dunecat", "Red Mesa Racing", "+00:00:06"), stage1[1])

        // a row bound again to a crew without a driver and with one co-member shows only that one
        val adapter = list.adapter as RankingsAdapter
        fun rider(func: String, last: String) = Gson().fromJson("""{"num": "500", "last_name": "$last", "rider_func": "$func"}""", Pilot::class.java)
        fun crew(vararg riders: Pilot) = TeamItem((adapter.getItem(0) as TeamItem).rankingItem).apply {
            pilot = PilotTeam(riders[0]).apply { riders.forEach { addPilot(it) } }
        }
        val shown = adapter.data.toList()
        adapter.data = listOf(crew(rider("1", "Lund"), rider("2", "Dahl"), rider("3", "Berg")), crew(rider("2", "Falk")))
        val holder = adapter.createViewHolder(list, RankingsAdapter.TYPE_RANKING)
        val names = listOf(R.id.name1, R.id.name2, R.id.name3).map { holder.itemView.findViewById<TextView>(it) }
        adapter.bindViewHolder(holder, 0)
        assertEquals(listOf("Lund", "Dahl", "Berg"), names.map { it.text.toString() })
        adapter.bindViewHolder(holder, 1)
        assertEquals(listOf(false, true, false), names.map { it.visibility == View.VISIBLE })
        assertEquals("Falk", names[1].text.toString())
        adapter.data = shown

        bikeTab(screen).findViewById<RecyclerView>(R.id.recycler_view).getChildAt(0).performClick()
        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(WebUpActivity::class.java.name, started.component?.className)
        assertEquals("https://www.rally.example/en/webview/competitor/7", started.getStringExtra("extra_url"))
    }

    @Test
    fun stagesThatArriveBeforeThePagesStillLoadTheRanking() {
        val controller = Robolectric.buildActivity(RankingsActivity::class.java, RankingsActivity.getLaunchIntent(App.launch())).create()
        val screen = controller.get()
        check(App.waitFor { screen.findViewById<Spinner>(R.id.spinner).adapter.count == 10 })
        controller.start().resume().visible()
        val list = bikeTab(screen).findViewById<RecyclerView>(R.id.recycler_view)
        App.waitFor { list.adapter!!.itemCount > 0 }
        assertEquals(7, list.adapter!!.itemCount)
    }

    @Test
    fun withdrawalsShowUnderTheirStageWithTheirReason() {
        val screen = ready(App.open(RankingsActivity.getLaunchIntent(App.launch())) as RankingsActivity)
        val rows = choose(screen, 3, "Stage 2")
        assertEquals(listOf(listOf("Stage 2"), listOf("7", "N. Marchal", "Norway", "Kestrel", "Nomad Sport", "Withdrawal")), rows)
        assertEquals("Reason", bikeTab(screen).findViewById<TextView>(R.id.thirdColumnName).text)
        assertEquals(View.GONE, bikeTab(screen).findViewById<RecyclerView>(R.id.recycler_view).getChildAt(1).findViewById<View>(R.id.rank).visibility)
    }

    @Test
    fun favouritesRankingShowsTheStarredCrewsOfTheCategory() {
        val screen = ready(App.open(RankingsActivity.getLaunchIntent(App.launch())) as RankingsActivity)
        val noData = bikeTab(screen).findViewById<TextView>(R.id.no_data_view)
        // nothing starred: the favourites entry shows the no-data text (before the stand-in's countdown
        // date, the one that gives the race's start)
        screen.findViewById<Spinner>(R.id.spinner).setSelection(1)
        App.waitFor { noData.isShown }
        assertEquals(screen.getString(R.string.no_rankings) + " 2030-01-03", noData.text)

        // two bike crews and a car crew starred (the car crew is sought through the pages until an
        // empty one): the bike crews show with their ranks and their own times
        fun pilot(num: String, last: String) = Gson().fromJson("""{"num": "$num", "last_name": "$last", "rider_func": "1"}""", Pilot::class.java)
        fun favourites() = screen.contentResolver.query(Favorites.CONTENT_URI, null, null, null, null)!!.use { it.count }
        listOf(pilot("6", "Jensen"), pilot("4", "Ruiz"), pilot("200", "Moreau")).forEach {
            DbUtils.insertFavoriteObservable(screen, it).subscribe()
        }
        App.waitFor { favourites() == 3 }
        choose(screen, 0, "1")
        val rows = choose(screen, 1, "2")
        assertEquals(listOf(listOf("2", "6", "I. Jensen", "Poland", "Sandrunner", "Oasis Works", "19:16:29"),
            listOf("4", "4", "E. Ruiz", "France", "Falcon", "Dune Riders", "19:27:11")), rows)

        // a crew unstarred: the favourites, chosen again, are sought again from the first page
        DbUtils.deleteFavoriteObservable(screen, "4").subscribe()
        App.waitFor { favourites() == 2 }
        choose(screen, 0, "1")
        assertEquals(rows.take(1), choose(screen, 1, "2"))
    }

    @Test
    fun rankingsArePagedByPageAndLimit() {
        App.server()
        val api = DakarApi.thefanclubApiManager
        // bike stage 1 (id 1001), three a page, pages from 1
        val pages = (1..4).map { page -> api.getRankings(2, "1001", page, 3).blockingGet().map { it.num to it.pos } }
        assertEquals(listOf(listOf("7" to "1", "5" to "2", "2" to "3"), listOf("1" to "4", "3" to "5", "6" to "6"),
            listOf("8" to "7", "4" to "8"), emptyList()), pages)
    }
}
