/*
 * Walks the app from launch through the drawer to the pilot screen, switches to the Car tab and
 * reads the list on the third pager page. It checks the order of the adapter's data and the texts
 * of the first two rows. It then checks that tapping a row starts the web screen for that crew.
 * Last, it swaps in a single bare rider to show that a reused row clears its birth date.
 */
package com.galvimex.dakar.pilot

import com.galvimex.dakar.model.pilot.Pilot
import com.google.gson.Gson
import org.junit.Assert.assertTrue
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galvimex.dakar.R
import com.galvimex.dakar.model.pilot.PilotAdapter
import com.galvimex.dakar.start.App
import com.galvimex.dakar.ui.menu.ItemMenu
import com.galvimex.dakar.ui.pilot.PilotActivity
import com.galvimex.dakar.ui.web.WebUpActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The riders per category, against the stand-in's pilots.json (which lists crews and members last first). */
@RunWith(RobolectricTestRunner::class)
class PilotsJobTest {

    @Test
    fun pilotsEntryListsACategorysRidersByNumberThenFunctionAndOpensOne() {
        // The cast fails at once if the pilots drawer entry opens any other screen.
        val screen = App.tapDrawerEntry(App.launch(), ItemMenu.PILOTS) as PilotActivity
        App.views(screen.window.decorView).first { it is TextView && it.text == "Car" }.performClick()
        // A lambda, so each call looks the fragment up again. The page-2 fragment and its view may
        // not exist yet when the tab is first clicked.
        val tab = { screen.supportFragmentManager.findFragmentByTag("android:switcher:${R.id.view_pager}:2")?.view }
        // The elvis default of 0 keeps the wait polling while the tab, its view or the list is
        // still missing.
        App.waitFor { (tab()?.findViewById<RecyclerView>(R.id.recycler_view)?.childCount ?: 0) > 0 }
        // Whether the wait succeeded is not checked, so a tab that never appeared surfaces here as
        // a NullPointerException.
        val list = tab()!!.findViewById<RecyclerView>(R.id.recycler_view)

        // the car crews 200 to 207, each with its driver (function 1) before its co-driver (2)
        val riders = (list.adapter as PilotAdapter).data.map { it.number + "/" + it.riderFunc }
        // Builds 16 keys: "200/1", "200/2", "201/1" and so on up to "207/2".
        assertEquals((200..207).flatMap { listOf("$it/1", "$it/2") }, riders)
        // Reads the five row fields in a fixed order that matches the expected lists below.
        fun row(i: Int) = list.getChildAt(i).let { r ->
            listOf(R.id.number, R.id.name, R.id.flag, R.id.vehicle, R.id.team).map { r.findViewById<TextView>(it).text.toString() }
        }
        // Row 0 is crew 200's driver. The number keeps its trailing " | " separator.
        assertEquals(listOf("200 | ", "L. Moreau", "Argentina", "Vehicle : Dunecat DC-4", "Team : Red Mesa Racing"), row(0))
        assertEquals(listOf("200 | ", "M. Jensen", "Poland", "Vehicle : Dunecat DC-4", "Team : Red Mesa Racing"), row(1))

        // Taps the co-driver's row. The URL checked below still carries the crew number, 200.
        list.getChildAt(1).performClick()
        // Reads the intent of the next activity started since launch and not yet taken by an
        // earlier read.
        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(WebUpActivity::class.java.name, started.component?.className)
        assertEquals("https://www.rally.example/en/webview/competitor/200", started.getStringExtra("extra_url"))

        // a row bound again to a rider without a birth date shows none
        assertTrue(list.getChildAt(0).findViewById<TextView>(R.id.birthday).text.isNotEmpty())
        (list.adapter as PilotAdapter).data = listOf(Gson().fromJson("""{"num": "9", "last_name": "Keller"}""", Pilot::class.java))
        // Replacing the data rebinds the rows asynchronously. The name field, index 1, shows the
        // bare last name because the JSON has no first name.
        App.waitFor { list.childCount == 1 && row(0)[1] == "Keller" }
        assertEquals("", list.getChildAt(0).findViewById<TextView>(R.id.birthday).text.toString())
    }
}
