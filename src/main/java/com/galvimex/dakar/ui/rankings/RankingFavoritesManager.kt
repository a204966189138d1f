/*
 * Finds the ranking rows of the user's favorite pilots by paging through general rankings until
 * every favorite has been matched. A cursor loader reads the favorites table, and each delivered
 * cursor resets all state and parses every stored pilot JSON into favoriteItems. loadRanking then
 * requests pages one at a time, moving matched pilots out of favoriteItems and their rows into
 * resultRankings. Results and errors reach the OnRankingFavoritesDeliver callback on the main
 * thread. startLoading begins the work, and stopManagingLoader ends both the loader and any
 * pending request.
 */
package com.galvimex.dakar.ui.rankings

import android.content.Context
import android.database.Cursor
import android.os.Bundle
import android.util.Log
import androidx.loader.app.LoaderManager
import androidx.loader.content.CursorLoader
import androidx.loader.content.Loader
import com.google.gson.Gson
import com.galvimex.dakar.api.DakarApi
import com.galvimex.dakar.db.DakarContract
import com.galvimex.dakar.model.pilot.Pilot
import com.galvimex.dakar.model.pilot.PilotTeam
import com.galvimex.dakar.model.ranking.RankingItem
import com.galvimex.dakar.model.ranking.TeamItem
import com.galvimex.dakar.util.AppUtils
import com.galvimex.signretrofit.cache.CursorUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.observers.DisposableSingleObserver

class RankingFavoritesManager(
        val context: Context,
        val deliver: OnRankingFavoritesDeliver,
        private val loaderManager: LoaderManager,
        val category: Int,
        private val startPage: Int,
        val countPerPage: Int,
        var pilots: List<PilotTeam>?
) : LoaderManager.LoaderCallbacks<Cursor> {

    private var rankingsDisposable: Disposable? = null
    private var favoriteItems = mutableListOf<Pilot>()
    /**
     * Next page to request; it is incremented after each successful page and reset to startPage on
     * each cursor delivery.
     */
    private var page = startPage
    private var resultRankings = mutableListOf<RankingItem>()

    fun startLoading() {
        // Restarting rather than initializing discards any previous loader with this id, so the
        // query runs again and onLoadFinished fires with fresh data.
        loaderManager.restartLoader(LOADER_ID, null, this)
    }

    fun stopManagingLoader() {
        loaderManager.destroyLoader(LOADER_ID)
        AppUtils.releaseDisposable(rankingsDisposable)
    }

    override fun onLoaderReset(loader: Loader<Cursor>) {

    }

    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> =
            CursorLoader(context, DakarContract.Favorites.CONTENT_URI, null, null, null,
                    DakarContract.Favorites._ID + " DESC")

    override fun onLoadFinished(loader: Loader<Cursor>, data: Cursor) {
        // Each delivery starts a new search from the first page.
        favoriteItems.clear()
        resultRankings.clear()
        page = startPage
        // An empty cursor, or one whose rows all have a null PILOT value, reports an error and
        // makes no request.
        if (data.moveToFirst()) {
            val gson = Gson()
            do {
                val string = CursorUtils.getString(data, DakarContract.Favorites.PILOT)
                if (string != null) {
                    favoriteItems.add(gson.fromJson(string, Pilot::class.java))
                }
            } while (data.moveToNext())
            if (favoriteItems.isNotEmpty()) {
                loadRanking()
            } else {
                deliver.onError(Throwable("Can't find favs"))
            }
        } else {
            deliver.onError(Throwable("Can't find favs"))
        }
    }

    private fun loadRanking() {
        // Releasing the previous request first keeps only one page chain running, even when a new
        // cursor arrives mid-search.
        AppUtils.releaseDisposable(rankingsDisposable)
        rankingsDisposable = DakarApi.thefanclubApiManager.getRankings(
                category,
                GENERAL_STAGE,
                page, countPerPage)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<List<RankingItem>>() {
                    override fun onSuccess(value: List<RankingItem>) {
                        page++
                        val selectedPilots = mutableListOf<Pilot>()
                        value.forEach {
                            val size = favoriteItems.size
                            for (i in 0 until size) {
                                // The match is case-sensitive, and a row is added once per
                                // matching favorite. For example, two favorites both numbered "12"
                                // add the same row twice.
                                if (it.num.equals(favoriteItems[i].number, false)) {
                                    resultRankings.add(it)
                                    selectedPilots.add(favoriteItems[i])
                                }
                            }
                        }
                        // Matched pilots are dropped so later pages only look for those still
                        // missing.
                        favoriteItems.removeAll(selectedPilots)
                        // For example, with favorites "5" and "300": a page containing 5 leaves
                        // 300 unmatched while the page still had rows, so the next page loads. The
                        // page containing 300 empties favoriteItems and delivers. An empty page
                        // before that delivers what was found, or, if nothing matched, calls
                        // onError and then delivers an empty list.
                        when {
                            favoriteItems.isEmpty() -> {
                                Log.d(TAG, "Delivering result")
                                deliver.onDeliverResult(mapRankingPilots())
                            }
                            value.isEmpty() -> {
                                if (resultRankings.isEmpty()) {
                                    deliver.onError(Throwable("Have no rankings any more to select favorites pilots"))
                                    deliver.onDeliverResult(emptyList())
                                } else {
                                    deliver.onDeliverResult(mapRankingPilots())
                                }
                            }
                            else -> {
                                Log.d(TAG, "Still loading next page")
                                loadRanking()
                            }
                        }
                    }

                    override fun onError(e: Throwable) {
                        Log.e(RankingsListFragment.TAG, "Can't load rankings: ", e)
                        deliver.onError(e)
                    }
                })
    }

    private fun mapRankingPilots(): List<TeamItem> {
        val rankingItems = mutableListOf<TeamItem>()
        resultRankings.forEach {
            rankingItems += findPilotByNumber(it)
        }
        return rankingItems
    }

    private fun findPilotByNumber(rankingItem: RankingItem): TeamItem {
        val teamItem = TeamItem(rankingItem)
        // The last matching PilotTeam wins. If pilots is null or none match, the item keeps
        // whatever pilot its constructor set.
        pilots?.filter { it.number == rankingItem.num }?.forEach { teamItem.pilot = it }
        return teamItem
    }

    interface OnRankingFavoritesDeliver {
        fun onDeliverResult(result: List<TeamItem>)
        fun onError(t: Throwable)
    }

    companion object {
        private val TAG = RankingFavoritesManager::class.java.name
        private const val LOADER_ID = 0
        /**
         * Passed as the stage argument of every rankings request.
         */
        private const val GENERAL_STAGE = "0"
    }
}
