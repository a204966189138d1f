/*
 * Shows the pilot list with a search box, a favorites-only toggle and an alphabet fast scroller.
 * Pilots come from the API in loadData, and favorite pilot numbers come from a CursorLoader on the
 * favorites table; both are handed to FavoritesAdapter. Fetched data, search text after a 200 ms
 * pause and the star toggle all lead to filterData. filterData rebuilds the adapter rows and the
 * scroller's letter index from the current pilotContainer, query and isFavsOnly. Views are bound
 * in onViewCreated before the loader and the first fetch start, and both subscriptions are
 * disposed in onDestroyView.
 */
package com.galvimex.dakar.ui.favorite

import android.content.Context
import android.database.Cursor
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import androidx.appcompat.widget.SearchView
import androidx.loader.app.LoaderManager
import androidx.loader.content.CursorLoader
import androidx.loader.content.Loader
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.galvimex.dakar.R
import com.galvimex.dakar.api.DakarApi
import com.galvimex.dakar.base.BaseDakarFragment
import com.galvimex.dakar.db.DakarContract
import com.galvimex.dakar.model.pilot.Pilot
import com.galvimex.dakar.model.pilot.PilotContainer
import com.galvimex.dakar.util.AppUtils
import com.galvimex.kotlin.extensions.withArguments
import com.galvimex.signretrofit.cache.CursorUtils
import com.viethoa.RecyclerViewFastScroller
import com.viethoa.models.AlphabetItem
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.observers.DisposableSingleObserver
import java.util.concurrent.TimeUnit

class FavoriteFragment : BaseDakarFragment(), LoaderManager.LoaderCallbacks<Cursor> {

    override fun getLayoutId() = R.layout.fragment_favorites

    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var noDataView: View
    private lateinit var fastScroller: RecyclerViewFastScroller
    private lateinit var searchView: SearchView
    /**
     * When true, filterData asks the adapter for favorite pilots only; flipped by the star view.
     */
    private var isFavsOnly = false
    /**
     * Last API result, null before the first response or after a failed fetch, and passed to the
     * adapter as is.
     */
    private var pilotContainer: PilotContainer? = null

    val adapter = FavoritesAdapter()
    /**
     * Pending debounce timer for search text, replaced on every text change.
     */
    var searchDisposable: Disposable? = null
    var disposable: Disposable? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        noDataView = view.findViewById(R.id.no_data_view)

        searchView = view.findViewById(R.id.search_view)
        searchView.setOnQueryTextListener(searchListener)
        searchView.isIconified = false
        searchView.clearFocus()
        // Returning true consumes the close event, so the default close handling is skipped and
        // only the keyboard is hidden.
        searchView.setOnCloseListener {
            val imm = context!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(searchView.windowToken, 0)
            true
        }

        view.findViewById<View>(R.id.star).setOnClickListener {
            isFavsOnly = !isFavsOnly
            (it as ImageView).setImageResource(if (isFavsOnly) R.drawable.star else R.drawable.star_outline)
            // Re-filters with the query already typed, so the toggle takes effect at once.
            filterData(searchView.query.toString())
        }

        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout)
        AppUtils.initSwipeRefresh(swipeRefreshLayout) { loadData() }

        fastScroller = view.findViewById(R.id.fast_scroller)
        val recyclerView: RecyclerView = view.findViewById(R.id.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(context)
        fastScroller.setRecyclerView(recyclerView)
        adapter.itemClickListener = { context, _, position ->
            val item = adapter.getItem(position)
            if (item is Pilot) {
                AppUtils.openPilotDetails(context, item.number)
            }
        }

        recyclerView.adapter = adapter

        // Loader id 0 delivers favorite pilot numbers to onLoadFinished, separately from the API
        // fetch started next.
        LoaderManager.getInstance(this).initLoader(0, null, this)
        loadData()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    private fun setRefreshing(refreshing: Boolean) {
        // Posted rather than set directly, so the change is applied on a later main-thread pass
        // even when called during view setup.
        swipeRefreshLayout.post { swipeRefreshLayout.isRefreshing = refreshing }
    }


    private val searchListener = object : SearchView.OnQueryTextListener {
        override fun onQueryTextChange(newText: String): Boolean {
            // Each change cancels the previous timer, so only text left unchanged for 200 ms
            // reaches doSearch; typing "pe" quickly yields a single search for "pe".
            searchDisposable?.dispose()
            searchDisposable = Single.timer(200, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<Long>() {
                    override fun onSuccess(t: Long) {
                        searchDisposable?.dispose()
                        // Surrounding spaces are trimmed before filtering.
                        doSearch(newText.trim())
                    }

                    override fun onError(e: Throwable) {
                    }
                })
            return true
        }

        override fun onQueryTextSubmit(query: String): Boolean {
            return false
        }
    }


    fun doSearch(search: String) {
        filterData(search)
    }


    private fun loadData() {
        setRefreshing(true)
        // Cancels any fetch still running, so an older response cannot overwrite a newer one after
        // a swipe refresh.
        disposable?.dispose()
        // Results are observed on the main thread because setData touches views.
        disposable = DakarApi.thefanclubApiManager.getPilots(0)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : DisposableSingleObserver<PilotContainer>() {
                override fun onSuccess(pilots: PilotContainer) {
                    setData(pilots)
                }

                override fun onError(e: Throwable) {
                    // A failed fetch stores null and still stops the spinner and re-filters.
                    setData(null)
                }
            })
    }

    override fun onDestroyView() {
        // Stops pending callbacks from reaching views that no longer exist.
        searchDisposable?.dispose()
        disposable?.dispose()
        super.onDestroyView()
    }

    private fun setData(pilots: PilotContainer?) {
        this.pilotContainer = pilots
        setRefreshing(false)
        // Reapplies the current query, so a refresh keeps the filter the user typed.
        filterData(searchView.query.toString())
    }


    private fun filterData(filter: String) {
        adapter.setPilots(pilotContainer, filter, isFavsOnly)

        // Every String row in adapter.data becomes an AlphabetItem at its row index, with only the
        // first flagged; data ["A", p1, p2, "B", p3] yields items at 0 and 3.
        val items: MutableList<AlphabetItem> = ArrayList()
        var isFirst = true
        for ((index, item) in adapter.data.withIndex()) {
            if (item is String) {
                items.add(AlphabetItem(index, item, isFirst))
                isFirst = false
            }
        }

        // No String rows means nothing to index, which is shown as no data; INVISIBLE keeps the
        // scroller's space in the layout.
        if (items.isEmpty()) {
            noDataView.visibility = View.VISIBLE
            fastScroller.visibility = View.INVISIBLE
        } else {
            noDataView.visibility = View.INVISIBLE
            fastScroller.visibility = View.VISIBLE
        }

        fastScroller.setUpAlphabet(items)
    }


    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> {
        // Queries only the pilot number column of every favorite, with no selection or sort order.
        return CursorLoader(
            requireContext(), DakarContract.Favorites.CONTENT_URI,
            arrayOf(DakarContract.Favorites.PILOT_NUM), null, null, null
        )
    }

    override fun onLoadFinished(loader: Loader<Cursor>, data: Cursor) {
        val ids: MutableList<String> = ArrayList()
        // An empty cursor makes moveToFirst false, leaving ids empty.
        if (data.moveToFirst()) {
            do {
                val pilotNumber = CursorUtils.getString(data, DakarContract.Favorites.PILOT_NUM)
                ids.add(pilotNumber)
            } while (data.moveToNext())
        }

        // The adapter's favorites are replaced wholesale on every load.
        adapter.favorites = ids
    }

    override fun onLoaderReset(loader: Loader<Cursor>) {

    }

    companion object {

        /**
         * Used by FavoriteActivity to create the fragment it places in its container.
         */
        fun newInstance() = FavoriteFragment().withArguments {}
    }
}
