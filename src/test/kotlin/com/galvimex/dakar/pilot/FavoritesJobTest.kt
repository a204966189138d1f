/*
 * Checks the favourites screen and the favourites content provider under Robolectric. The UI tests
 * open the screen from the drawer or by intent and wait until the adapter has rows. They then read
 * the headers and names from the adapter's data, and the letters from the fast scroller's
 * children. A star tap writes through the provider off the main thread, so the tests wait for the
 * row's star drawable to change before asserting. The provider test works only through the
 * ContentResolver: one row per rider number, deletes by number, and unknown URIs refused.
 */
package com.galvimex.dakar.pilot

import android.database.ContentObserver
import android.os.Looper
import com.galvimex.dakar.model.pilot.PilotContainer
import com.google.gson.Gson
import android.content.ContentValues
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import com.galvimex.dakar.R
import com.galvimex.dakar.db.DakarContract.Favorites
import com.galvimex.dakar.model.pilot.Pilot
import com.galvimex.dakar.start.App
import com.galvimex.dakar.ui.favorite.FavoriteActivity
import com.galvimex.dakar.ui.favorite.FavoritesAdapter
import com.galvimex.dakar.ui.menu.ItemMenu
import com.viethoa.RecyclerViewFastScroller
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The favourites list (all riders of the stand-in's pilots.json under their letters) and the favourites provider. */
@RunWith(RobolectricTestRunner::class)
class FavoritesJobTest {

    private fun list(screen: FavoriteActivity): RecyclerView = screen.findViewById(R.id.recycler_view)

    /**
     * Each child of the fast scroller is a TextView holding one letter, in the order shown.
     */
    private fun letters(screen: FavoriteActivity): List<String> = screen.findViewById<RecyclerViewFastScroller>(R.id.fast_scroller)
        .let { bar -> (0 until bar.childCount).map { (bar.getChildAt(it) as TextView).text.toString() } }

    /** The headers and names of the list, in order. */
    private fun items(screen: FavoriteActivity): List<String> =
        (list(screen).adapter as FavoritesAdapter).data.map { if (it is Pilot) "${it.firstName} ${it.lastName}" else it as String }

    private fun open(screen: FavoriteActivity): FavoriteActivity {
        // Fails the test with "no riders" if the list never fills, and returns the same screen so
        // calls can be chained.
        check(App.waitFor { (list(screen).adapter?.itemCount ?: 0) > 0 }) { "no riders" }
        return screen
    }

    /** The shown row of [name], once the list shows it. */
    private fun row(screen: FavoriteActivity, name: String): View {
        // Only rows that are laid out are searched, so a rider scrolled out of view is not found;
        // the name's parent is the row that holds the star.
        val find = { App.views(list(screen)).firstOrNull { it.id == R.id.name && (it as TextView).text.toString() == name } }
        check(App.waitFor { find() != null }) { "$name is not shown" }
        return find()!!.parent as View
    }

    /**
     * A row counts as starred when its star ImageView's drawable was created from the star
     * resource.
     */
    private fun starred(row: View): Boolean =
        shadowOf(row.findViewById<ImageView>(R.id.star).drawable).createdFromResId == R.drawable.star

    /** Types [text] in the search field; returns the list once it shows [count] items. */
    private fun search(screen: FavoriteActivity, text: String, count: Int): List<String> {
        // Passing false for submit filters as the text is typed. The wait's result is ignored, so
        // the caller's comparison of the returned list is the real check.
        screen.findViewById<SearchView>(R.id.search_view).setQuery(text, false)
        App.waitFor { items(screen).size == count }
        return items(screen)
    }

    @Test
    fun favouritesEntryListsRidersUnderLettersAndKeepsAStar() {
        val home = App.launch()
        var screen = open(App.tapDrawerEntry(home, ItemMenu.FAVORITES) as FavoriteActivity)
        // Only letters that have at least one rider appear in the bar, in alphabetical order.
        assertEquals("B,C,D,F,G,H,J,K,L,M,N,O,P,R,S,W", letters(screen).joinToString(","))
        // Under each letter the riders keep the order of the data, which is not sorted by first
        // name.
        assertEquals(listOf("B", "Ines Berg", "Jade Berg", "Nora Berg", "Mia Berg", "C"), items(screen).take(6))

        // the letter M takes the list to the riders named M...; the star keeps Sam Moreau (crew 5)
        App.views(screen.findViewById(R.id.fast_scroller)).first { it is TextView && it.text == "M" }.performClick()
        // The star's write runs off the main thread and tells the favourites' observers.
        val writers = mutableListOf<Thread>()
        // With a null handler, onChange runs on the thread that sends the notification, so the
        // list records which thread wrote the star.
        screen.contentResolver.registerContentObserver(Favorites.CONTENT_URI, true, object : ContentObserver(null) {
            override fun onChange(selfChange: Boolean) { writers += Thread.currentThread() }
        })
        row(screen, "Sam Moreau").findViewById<View>(R.id.star).performClick()
        App.waitFor { starred(row(screen, "Sam Moreau")) }
        // Exactly one notification arrives, and it comes from a thread other than the main
        // looper's.
        assertEquals(1, writers.size)
        assertTrue(writers[0] != Looper.getMainLooper().thread)
        assertTrue(starred(row(screen, "Sam Moreau")))
        // A rider with the same last name stays unstarred, so the star is not tied to the name.
        assertTrue(!starred(row(screen, "Leo Moreau")))

        // Leaving and opening the screen again makes it read the star back from the provider.
        screen.onBackPressed()
        screen = open(App.tapDrawerEntry(home, ItemMenu.FAVORITES) as FavoriteActivity)
        App.views(screen.findViewById(R.id.fast_scroller)).first { it is TextView && it.text == "M" }.performClick()
        App.waitFor { starred(row(screen, "Sam Moreau")) }
        assertTrue(starred(row(screen, "Sam Moreau")))
    }

    @Test
    fun searchAndFavouritesOnlyFilterTheRidersAndTheirLetters() {
        val screen = open(App.open(FavoriteActivity.getLaunchIntent(App.launch())) as FavoriteActivity)
        val empty = screen.findViewById<View>(R.id.no_data_view)

        // a search matches first or last names; the letters follow the riders found
        val all = items(screen).size
        assertEquals(listOf("B", "Ines Berg", "J", "Ines Jensen", "L", "Ines Lund", "Ines Laurent"), search(screen, "ines", 7))
        assertEquals(listOf("B", "J", "L"), letters(screen))
        // Here the match is on last names; all four riders fall under the single letter M.
        assertEquals(listOf("M", "Leo Moreau", "Sam Moreau", "Omar Moreau", "Ivan Moreau"), search(screen, "mor", 5))

        // favourites only, none starred: the empty view and no letters
        val favouritesOnly = screen.findViewById<View>(R.id.star)
        // Clearing the search brings back every row before favourites-only is turned on.
        search(screen, "", all)
        favouritesOnly.performClick()
        assertEquals(0, items(screen).size)
        assertTrue(empty.isShown)
        // With no rows the fast scroller is set to INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, screen.findViewById<View>(R.id.fast_scroller).visibility)

        // a star is kept per crew number: Leo Moreau's star also marks his co-driver Mia Jensen (crew 200)
        favouritesOnly.performClick()
        assertEquals(listOf("C", "Leo Costa", "D", "Leo Dupont", "M", "Leo Moreau", "Leo Meyer", "P", "Leo Petit"), search(screen, "leo", 9))
        // The star is tapped while the leo search is active; the search is then cleared so that
        // favourites-only lists every starred rider.
        row(screen, "Leo Moreau").findViewById<View>(R.id.star).performClick()
        App.waitFor { starred(row(screen, "Leo Moreau")) }
        search(screen, "", all)
        favouritesOnly.performClick()
        // Favourites-only lists both riders of the starred crew, each under its own letter, in
        // letter order.
        assertEquals(listOf("J", "Mia Jensen", "M", "Leo Moreau"), items(screen))
        assertEquals(listOf("J", "M"), letters(screen))
        assertTrue(!empty.isShown)
        // The search still applies inside favourites-only: mia leaves one rider, and ines matches
        // no favourite, which shows the empty view.
        assertEquals(listOf("J", "Mia Jensen"), search(screen, "mia", 2))
        assertEquals(0, search(screen, "ines", 0).size)
        assertTrue(empty.isShown)

        // the star again removes the crew
        favouritesOnly.performClick()
        // Back to all riders filtered by leo, so that the starred row is on screen to be tapped
        // again.
        search(screen, "leo", 9)
        row(screen, "Leo Moreau").findViewById<View>(R.id.star).performClick()
        App.waitFor { !starred(row(screen, "Leo Moreau")) }
        assertTrue(!starred(row(screen, "Leo Moreau")))
        // After the second tap the provider holds no rows at all, so the crew's single row was
        // removed.
        assertEquals(0, screen.contentResolver.query(Favorites.CONTENT_URI, null, null, null, null)!!.use { it.count })

        // new riders with the same search and mode replace the rows
        val adapter = list(screen).adapter as FavoritesAdapter
        // The first pilot of the current leo results is turned into JSON to build a container with
        // one letter.
        val leo = Gson().toJson(adapter.data.filterIsInstance<Pilot>().first())
        val riders = Gson().fromJson("""{"index": ["Z"], "flux": {"Z": [$leo]}}""", PilotContainer::class.java)
        // The adapter's current filter and mode are passed back in, so the leo search also applies
        // to the new riders.
        adapter.setPilots(riders, adapter.filter, adapter.isFavsOnly)
        assertEquals(listOf("Z", "Leo Costa"), items(screen))
    }

    @Test
    fun providerKeepsOneRowPerNumberAndRefusesUnknownUris() {
        val resolver = RuntimeEnvironment.getApplication().contentResolver
        fun insert(num: String, json: String) = resolver.insert(Favorites.CONTENT_URI,
            ContentValues().apply { put(Favorites.PILOT_NUM, num); put(Favorites.PILOT, json) })!!
        // Reads all rows ordered by _ID, each written as number=json, so the order shows which
        // insert is newer.
        fun rows() = resolver.query(Favorites.CONTENT_URI, null, null, null, Favorites._ID)!!.use { c ->
            generateSequence { if (c.moveToNext()) c.getString(c.getColumnIndexOrThrow(Favorites.PILOT_NUM)) + "=" +
                c.getString(c.getColumnIndexOrThrow(Favorites.PILOT)) else null }.toList()
        }

        val first = insert("5", "{\"v\":1}")
        // The insert returns the favourites content URI with the new row's id appended.
        assertEquals(Favorites.CONTENT_URI.toString(), first.toString().substringBeforeLast('/'))
        insert("6", "{\"v\":2}")
        insert("5", "{\"v\":3}")
        // The second insert for 5 replaced the first one and now comes after 6, so the replacement
        // is a new row, not an update in place.
        assertEquals(listOf("6={\"v\":2}", "5={\"v\":3}"), rows())

        // delete returns the number of rows removed: 1 the first time, then 0 once number 5 is
        // gone.
        assertEquals(1, resolver.delete(Favorites.CONTENT_URI, Favorites.PILOT_NUM + " like ?", arrayOf("5")))
        assertEquals(0, resolver.delete(Favorites.CONTENT_URI, Favorites.PILOT_NUM + " like ?", arrayOf("5")))
        assertEquals(listOf("6={\"v\":2}"), rows())

        val unknown = Uri.parse("content://com.galvimex.anddakarworld.bookmarks/riders")
        // Query, insert and delete on a URI the provider does not match each throw
        // UnsupportedOperationException.
        assertThrows(UnsupportedOperationException::class.java) { resolver.query(unknown, null, null, null, null) }
        assertThrows(UnsupportedOperationException::class.java) { resolver.insert(unknown, ContentValues()) }
        assertThrows(UnsupportedOperationException::class.java) { resolver.delete(unknown, null, null) }
    }
}
