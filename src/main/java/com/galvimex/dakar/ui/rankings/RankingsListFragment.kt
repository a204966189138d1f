/*
 * Shows one race category's rankings in a swipe-to-refresh list. It loads paged stage rankings or
 * withdrawals from the API, or favorites through RankingFavoritesManager. The host
 * RankingsActivity reports stage readiness and spinner changes. loadPilots fetches the category's
 * pilot roster once, and loadMainData then matches each ranking row to a pilot by number before
 * handing rows to the adapter. Until the roster arrives, loadMainData only stops the spinner, so
 * the roster must load before any ranking request runs.
 */
package com.galvimex.dakar.ui.rankings

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.loader.app.LoaderManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.galvimex.dakar.R
import com.galvimex.dakar.api.DakarApi
import com.galvimex.dakar.base.BaseDakarFragment
import com.galvimex.dakar.model.pilot.DakarCategory
import com.galvimex.dakar.model.pilot.PilotTeam
import com.galvimex.dakar.model.ranking.RankingItem
import com.galvimex.dakar.model.ranking.TeamItem
import com.galvimex.dakar.model.ranking.withdrawals.WithdrawalsItem
import com.galvimex.dakar.util.AppUtils
import com.galvimex.kotlin.extensions.withArguments
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.observers.DisposableSingleObserver
import java.util.Calendar

/**
 * Takes favorites results from the manager through onDeliverResult and onError, and stage events
 * from the activity through onStageReady and onStageChanged.
 */
class RankingsListFragment : BaseDakarFragment(),
    RankingFavoritesManager.OnRankingFavoritesDeliver,
    RankingsActivity.OnStageChangedObserver {

    companion object {
        val TAG = RankingsListFragment::class.java.name
        private const val PARAM_CATEGORY = "param_category"

        /**
         * Stage ids are compared with the activity's selectedStageByPosition. Only GENERAL_STAGE
         * is ever sent to the API; FAVORITE_STAGE routes loading to the favorites manager instead.
         */
        const val GENERAL_STAGE = "0"
        const val FAVORITE_STAGE = "-1"

        const val MOTUL = "motuls"

        /**
         * Only the enum ordinal is stored, and onCreate reads it back through values(), so
         * reordering DakarCategory changes which category a saved fragment restores.
         */
        fun newInstance(dakarCategory: DakarCategory) = RankingsListFragment().withArguments {
            putInt(PARAM_CATEGORY, dakarCategory.ordinal)
        }
    }

    /**
     * Pages are 1-based, and a request for this page replaces the list instead of appending to it.
     */
    private val startPage: Int = 1

    /**
     * Each disposable is released before a new request is stored in it, so at most one request of
     * each kind is active.
     */
    private var rankingsDisposable: Disposable? = null
    private var pilotsDisposable: Disposable? = null

    private lateinit var listAdapter: RankingsAdapter
    private lateinit var recyclerView: RecyclerView
    private lateinit var noDataView: TextView
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    /**
     * Stays null until getAllPilots succeeds, and loadMainData refuses to fetch while it is null.
     */
    private var pilotsList: List<PilotTeam>? = null
    private lateinit var dakarCategory: DakarCategory
    private var rankingFavManager: RankingFavoritesManager? = null
    private var rankingActivity: RankingsActivity? = null

    override fun getLayoutId() = R.layout.fragment_rankings_list

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        listAdapter = RankingsAdapter(activity!!)
        dakarCategory = DakarCategory.values()[arguments?.getInt(PARAM_CATEGORY, 0) ?: 0]
        // pilotsList is still null here; the roster is handed to the manager later, in loadPilots'
        // onSuccess.
        rankingFavManager = RankingFavoritesManager(
                requireContext(),
                this,
                LoaderManager.getInstance(this),
                dakarCategory.category,
                startPage,
                listAdapter.countPerPage,
                pilotsList
        )
        // onAttach has already run, so rankingType can read the activity's spinner; without a
        // spinner item it falls back to GENERAL.
        listAdapter.rankingType = rankingType
    }

    override fun onDestroy() {
        super.onDestroy()
        AppUtils.releaseDisposable(rankingsDisposable)
        AppUtils.releaseDisposable(pilotsDisposable)
        rankingFavManager = null
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host must be a RankingsActivity, or this cast throws ClassCastException.
        rankingActivity = context as RankingsActivity
    }

    override fun onDetach() {
        super.onDetach()
        rankingActivity = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        noDataView = view.findViewById(R.id.no_data_view)
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout)
        // A pull-to-refresh reloads favorites through the manager, and reloads the first page of
        // rankings otherwise.
        AppUtils.initSwipeRefresh(swipeRefreshLayout, SwipeRefreshLayout.OnRefreshListener {
            if (rankingActivity?.selectedStageByPosition != FAVORITE_STAGE) loadMainData(startPage)
            else rankingFavManager?.startLoading()
        })
        recyclerView = view.findViewById(R.id.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(context)
        // Next page comes from the row count: with countPerPage 20 and 40 rows, 40 / 20 + 1 = 3.
        listAdapter.onPaginationListener = {
            val currentPage = listAdapter.itemCount / listAdapter.countPerPage + startPage
            loadMainData(currentPage)
        }
        recyclerView.adapter = listAdapter
        // Only TeamItem rows open pilot details; withdrawal stage-header rows ignore clicks.
        listAdapter.itemClickListener = { ctx, _, position ->
            val item = listAdapter.getItem(position)
            if (item is TeamItem) AppUtils.openPilotDetails(ctx, item.rankingItem.number)
        }
        listAdapter.isFavs = rankingActivity?.selectedStageByPosition == FAVORITE_STAGE
        updateColumnNames()
        // Stages that arrived before the pager made this page found no fragment to tell.
        if (rankingActivity?.spinnerRankingItem != null) onStageReady()
    }

    override fun onStageReady() {
        loadPilots()
    }

    /**
     * Clears the list before loading so the old stage's rows are not shown under the spinner. The
     * favorites branch leaves rankingType and column names as they were.
     */
    override fun onStageChanged(item: SpinnerRankingItem) {
        setRefreshing(true)
        listAdapter.data = listOf()
        listAdapter.notifyDataSetChanged()
        if (item.type == RankingType.FAVORITE) {
            listAdapter.isFavs = true
            rankingFavManager?.startLoading()
        } else {
            listAdapter.isFavs = false
            listAdapter.rankingType = item.type
            updateColumnNames()
            loadMainData(startPage)
        }
    }

    /**
     * Sets the third column header: the reason for withdrawals and the time otherwise. requireView
     * means this runs only while a view exists.
     */
    private fun updateColumnNames() {
        val column = requireView().findViewById<TextView>(R.id.thirdColumnName)
        column.text = if (rankingType == RankingType.WITHDRAWAL) {
            getString(R.string.ranking_header_reason)
        } else {
            getString(R.string.ranking_header_time)
        }
    }

    /**
     * Fetches the roster only when none is cached; otherwise it goes straight to the rankings.
     */
    private fun loadPilots() {
        setRefreshing(true)
        if (pilotsList != null) {
            loadMainData(startPage)
            return
        }
        AppUtils.releaseDisposable(pilotsDisposable)
        pilotsDisposable = DakarApi.thefanclubApiManager.getAllPilots(dakarCategory.category)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : DisposableSingleObserver<List<PilotTeam>>() {
                // pilotsList stays null, so later loadMainData calls just stop the spinner until
                // loadPilots runs again.
                override fun onError(e: Throwable) {
                    setRefreshing(false)
                    Log.e(TAG, "Can't load pilots: ", e)
                }

                override fun onSuccess(value: List<PilotTeam>) {
                    pilotsList = value
                    rankingFavManager?.pilots = pilotsList
                    // Favorites are rebuilt by the manager from the roster, so the list is cleared
                    // before that load starts.
                    if (rankingType == RankingType.FAVORITE) {
                        listAdapter.data = listOf<TeamItem>()
                        listAdapter.notifyDataSetChanged()
                        rankingFavManager?.startLoading()
                    } else {
                        loadMainData(startPage)
                    }
                }
            })
    }

    /**
     * Stops the spinner and returns if the roster or the selected stage is missing. Favorites are
     * delegated to the manager.
     */
    private fun loadMainData(page: Int) {
        pilotsList ?: run {
            setRefreshing(false)
            return
        }
        val selectedStage = rankingActivity?.selectedStageByPosition
            ?: run {
                setRefreshing(false)
                return
            }
        if (selectedStage == FAVORITE_STAGE) {
            rankingFavManager?.startLoading()
            return
        }
        // Drops any request still in flight, so a late response for an earlier stage or page
        // cannot overwrite the new one.
        AppUtils.releaseDisposable(rankingsDisposable)

        // Motul rankings use a fixed category and the general stage
        val isMotuls = rankingType == RankingType.MOTUL
        // The withdrawals call takes no page argument. page still decides below whether the result
        // replaces the list or is appended to it.
        val single = if (rankingType == RankingType.WITHDRAWAL) {
            DakarApi.thefanclubApiManager.getRankingsWithdrawals(dakarCategory.category)
        } else {
            // Motul rankings ignore the fragment's category and the spinner stage, and use a fixed
            // category with the general stage.
            DakarApi.thefanclubApiManager.getRankings(
                if (isMotuls) 6 else dakarCategory.category,
                if (isMotuls) GENERAL_STAGE else rankingActivity?.selectedStageByPosition ?: GENERAL_STAGE,
                page,
                listAdapter.countPerPage
            ).map { mapPilots(it) }
        }

        rankingsDisposable = single
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : DisposableSingleObserver<List<Any>>() {
                override fun onSuccess(items: List<Any>) {
                    var list = items
                    if (rankingType == RankingType.WITHDRAWAL) {
                        // Group withdrawals by stage, latest stage first: a stage header followed by its items
                        val stages = list.filterIsInstance<WithdrawalsItem>()
                                .sortedByDescending { it.stageNum }
                                .mapNotNull { it.stageNum }
                                .distinct()
                        // Example: withdrawals with stageNum 3, 5 and 3 give stages [5, 3] and the
                        // list [5, item(5), 3, item(3), item(3)]. Withdrawals with a null stageNum
                        // match no header and are dropped.
                        list = arrayListOf<Any>().apply {
                            stages.forEach { stage ->
                                add(stage)
                                addAll(list
                                        .filterIsInstance<WithdrawalsItem>()
                                        .filter { it.stageNum == stage }
                                        .map { withdraw ->
                                            TeamItem(withdraw).apply {
                                                // Builds a PilotTeam from at most the first three
                                                // riders and writes the engine's mark and team onto
                                                // each rider object, using "" when engine is
                                                // missing. With no riders, pilot is left unset.
                                                withdraw.riders?.let { riders ->
                                                    riders.firstOrNull()?.let { p1 ->
                                                        p1.mark = withdraw.engine?.mark ?: ""
                                                        p1.team = withdraw.engine?.team ?: ""
                                                        val team = PilotTeam(p1)
                                                        riders.getOrNull(1)?.let { p2 ->
                                                            p2.mark = withdraw.engine?.mark ?: ""
                                                            p2.team = withdraw.engine?.team ?: ""
                                                            team.addPilot(p2)
                                                        }
                                                        riders.getOrNull(2)?.let { p3 ->
                                                            p3.mark = withdraw.engine?.mark ?: ""
                                                            p3.team = withdraw.engine?.team ?: ""
                                                            team.addPilot(p3)
                                                        }
                                                        pilot = team
                                                    }
                                                }
                                            }
                                        })
                            }
                        }
                    }
                    // The first page replaces the adapter data and any later page is appended.
                    if (page == startPage) {
                        listAdapter.data = list
                    } else {
                        listAdapter.addData(list)
                    }
                    setRefreshing(false)
                }

                override fun onError(e: Throwable) {
                    Log.e(TAG, "Can't load rankings: ", e)
                    setRefreshing(false)
                }
            })
    }

    /**
     * Stops the loader before showing the rows, so the manager delivers once per startLoading.
     */
    override fun onDeliverResult(list: List<TeamItem>) {
        rankingFavManager?.stopManagingLoader()
        listAdapter.data = list
        listAdapter.notifyDataSetChanged()
        setRefreshing(false)
    }

    override fun onResume() {
        super.onResume()
        updateColumnNames()
    }

    /**
     * Favorites failure also stops the loader, so a later startLoading begins afresh.
     */
    override fun onError(e: Throwable) {
        rankingFavManager?.stopManagingLoader()
        Log.e(TAG, "Can't find favorites", e)
        setRefreshing(false)
    }

    /**
     * A null response yields an empty list, which leaves the no-data text visible.
     */
    private fun mapPilots(ranks: List<RankingItem>?) =
        ranks?.map { findPilotByNumber(it) } ?: listOf()

    private fun findPilotByNumber(item: RankingItem): TeamItem {
        val teamItem = TeamItem(item)
        // Takes the first pilot whose number matches; rows without a match keep no pilot.
        pilotsList?.find { it.number == item.number }?.let { teamItem.pilot = it }
        return teamItem
    }

    /**
     * Posts to the layout's queue, so the change runs on the main thread after pending work. The
     * no-data text shows only once refreshing has stopped and the adapter is empty.
     */
    fun setRefreshing(refresh: Boolean) {
        swipeRefreshLayout.post {
            swipeRefreshLayout.isRefreshing = refresh
            if (!refresh && listAdapter.itemCount == 0) {
                noDataView.text =
                    getRankingsNoDataText(rankingActivity?.selectedStageByPosition == FAVORITE_STAGE)
                noDataView.visibility = View.VISIBLE
            } else {
                noDataView.visibility = View.GONE
            }
        }
    }

    /**
     * Read on each access, so it always follows the activity's current spinner item and falls back
     * to GENERAL while detached.
     */
    private val rankingType: RankingType
        get() = rankingActivity?.spinnerRankingItem?.type ?: RankingType.GENERAL

    /**
     * Checks run in order. Detached returns null; withdrawals get their own text. With no
     * countdown timestamp, the live-rankings text is used. Before the timestamp, the selected
     * stage's start date is appended to the no-rankings text. After it, the text is the favorites
     * or the live one.
     */
    private fun getRankingsNoDataText(isFavorites: Boolean): String? {
        if (activity == null) {
            return null
        }
        if (rankingType == RankingType.WITHDRAWAL) {
            return resources.getString(R.string.no_withdrawals)
        }
        val timestamp = DakarApi.initConfig.countdown?.timestamp
        if (timestamp == null) {
            return resources.getString(R.string.no_rankings_live)
        }
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = timestamp
        val currentCalendar = Calendar.getInstance()
        return if (currentCalendar.before(calendar)) {
            val stageStartTimeInfo =
                    " ${(activity as RankingsActivity).selectedStageStartDate}"
            resources.getString(R.string.no_rankings) + stageStartTimeInfo
        } else {
            if (isFavorites) resources.getString(R.string.no_favorites)
            else resources.getString(R.string.no_rankings_live)
        }
    }
}
