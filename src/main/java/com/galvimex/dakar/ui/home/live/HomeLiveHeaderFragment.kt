/*
 * Shows the live header for one rally category: the current stage's route, date, map, a short
 * ranking and links to a news or video summary. `loadStages` fetches the category's routes and
 * picks the current one. `getRouteDetailObservable` then fetches that stage's detail, stage
 * ranking and general ranking in parallel. `fillRouteData` renders the combined result on the main
 * thread. A `ViewAnimator` switches between loader, content and no-data children while this runs.
 * `routeId` and `routeBigData` are set during loading and read later by click listeners, and
 * `disposable` holds the single active request, which is cancelled on reload and when the view is
 * destroyed.
 */
package com.galvimex.dakar.ui.home.live

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.ViewAnimator
import android.widget.ViewSwitcher
import com.galvimex.dakar.R
import com.galvimex.dakar.api.DakarApi
import com.galvimex.dakar.base.BaseDakarFragment
import com.galvimex.dakar.model.pilot.DakarCategory
import com.galvimex.dakar.model.ranking.RankingItem
import com.galvimex.dakar.model.route.detail.ExtendedRoute
import com.galvimex.dakar.model.route.detail.RouteDetailData
import com.galvimex.dakar.ui.multimedia.dailymotion.DailyMotionActivity
import com.galvimex.dakar.ui.news.detail.NewsDetailsActivity
import com.galvimex.dakar.ui.rankings.RankingsActivity
import com.galvimex.dakar.ui.route.detail.RouteDetailActivity
import com.galvimex.dakar.util.AppUtils
import com.galvimex.dakar.util.PreferenceUtils
import com.galvimex.dakar.util.XitiTracker
import com.galvimex.kotlin.extensions.load
import com.galvimex.kotlin.extensions.withArguments
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Function3
import io.reactivex.observers.DisposableSingleObserver
import java.text.SimpleDateFormat
import java.util.Locale

class HomeLiveHeaderFragment : BaseDakarFragment() {

    lateinit var routeMap: ImageView
    lateinit var stageDateName: TextView
    lateinit var stageRoute: TextView

    lateinit var rankingContainer: View
    lateinit var rankingTitle: TextView
    lateinit var rankingViewSwitcher: ViewSwitcher
    lateinit var noContent: View

    private lateinit var resumeContainer: View
    private lateinit var resumeText: View
    private lateinit var resumeVideo: View
    private lateinit var routeBigData: RouteBigData

    private var routeId: String? = null

    private var disposable: Disposable? = null
    /**
     * Reads back the ordinal stored by `newInstance`; missing arguments fall back to index 0, the
     * first enum value.
     */
    private val category: DakarCategory
        get() = DakarCategory.values()[arguments?.getInt(PARAM_CATEGORY, 0) ?: 0]

    override fun getLayoutId(): Int = R.layout.fragment_home_live_header

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        stageDateName = view.findViewById(R.id.stage_date_name)
        stageRoute = view.findViewById(R.id.stage_route)
        routeMap = view.findViewById(R.id.route_map)

        rankingContainer = view.findViewById(R.id.ranking_container)
        rankingContainer.setOnClickListener {
            // The last flag tells the rankings screen whether a stage ranking was available; it is
            // false when the header fell back to the general ranking.
            startActivity(RankingsActivity.getLaunchIntent(it.context, category, !routeBigData.pilots.isEmpty()))
        }
        rankingViewSwitcher = view.findViewById(R.id.ranking_view_switcher)
        noContent = view.findViewById(R.id.no_content)
        // Tapping the no-data view retries the whole load from the route list.
        noContent.setOnClickListener { loadStages() }
        viewAnimator = view.findViewById(R.id.view_animator)
        rankingTitle = view.findViewById(R.id.ranking_title)
        resumeContainer = view.findViewById(R.id.resume_container)
        resumeText = view.findViewById(R.id.resume_text)
        resumeVideo = view.findViewById(R.id.resume_video)

        routeMap.setOnClickListener {
            // `routeId` stays null until a load has picked a stage, so taps on the map do nothing
            // before then.
            routeId?.let { routeId ->
                startActivity(RouteDetailActivity.getLaunchIntent(context!!,
                    routeId, category))
            }
        }

        loadStages()
    }

    lateinit var viewAnimator: ViewAnimator

    private fun loadStages() {
        // Shows the loader and cancels any pending request, so an older response cannot overwrite
        // a newer one.
        viewAnimator.displayedChild = VIEW_LOADER
        disposable?.dispose()
        disposable = DakarApi.thefanclubApiManager.getExtendedRoutes(category.category)
            .map {
                val routesWithLiveUrl = it.map { extendedRoute -> extendedRoute.route }
                // `getOrNull` yields null when the computed position is outside the list;
                // returning null from an RxJava 2 `map` raises an error, which ends in `onError`
                // and the no-data view.
                val current = AppUtils.getCurrentRoutePosition(routesWithLiveUrl)
                val stage = it.getOrNull(current)

                routeId = stage?.route?.id
                // These preference values default to stage 0; `lastStage` is read again when
                // titling the general ranking.
                PreferenceUtils.liveRouteStage = (stage?.route?.stageNumber ?: 0).toString()
                PreferenceUtils.lastStage = AppUtils.getLastStageNumber(it).toString()

                XitiTracker.hitLivePage(category, stage?.route?.stageNumber?: 0)
                stage
            }
            .flatMap { getRouteDetailObservable(it!!) }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : DisposableSingleObserver<RouteBigData>() {
                // Runs on the main thread because of the preceding `observeOn`, so views can be
                // touched here.
                override fun onSuccess(t: RouteBigData) {
                    fillRouteData(t)
                }

                override fun onError(e: Throwable) {
                    viewAnimator.displayedChild = VIEW_NO_DATA
                }
            })
    }

    private fun fillRankingItem(view: View, rankingItem: RankingItem?) {
        if (rankingItem == null) {
            // `INVISIBLE` keeps the slot's space, so the remaining podium entries stay in place
            // when fewer than three results exist.
            view.visibility = View.INVISIBLE
        } else {
            (view.findViewById(R.id.name) as TextView).text = rankingItem.lastName
            (view.findViewById(R.id.mark) as TextView).text = rankingItem.mark
            (view.findViewById(R.id.position) as TextView).text = rankingItem.pos
            (view.findViewById(R.id.pilot_number) as TextView).text = rankingItem.num
            view.visibility = View.VISIBLE
        }
    }

    private fun fillRouteData(bigData: RouteBigData) {
        // Kept for the ranking click listener, which checks whether the stage ranking is empty.
        routeBigData = bigData
        val news = bigData.extendedRoute.news
        val hasNews = news != null
        val hasVideo = bigData.extendedRoute.videoId != null

        resumeContainer.visibility = if (hasNews || hasVideo) View.VISIBLE else View.GONE
        resumeText.visibility = if (hasNews) View.VISIBLE else View.GONE
        resumeVideo.visibility = if (hasVideo) View.VISIBLE else View.GONE

        // Listeners are set even when a view is hidden; a hidden view receives no taps, so
        // `news!!` is only reached when news exists.
        resumeText.setOnClickListener { it.context.startActivity(NewsDetailsActivity.getLaunchIntent(it.context, listOf(news!!), 0)) }
        resumeVideo.setOnClickListener { it.context.startActivity(DailyMotionActivity.getLaunchIntent(it.context, bigData.extendedRoute.videoId)) }

        val data = bigData.data
        val pilots = bigData.pilots
        val general = bigData.general

        val stage = data.stage
        // The summary section above has already been updated, but without stage detail the whole
        // header falls back to the no-data child.
        if (stage == null) {
            viewAnimator.displayedChild = VIEW_NO_DATA
            return
        }

        // For example, departure "A", arrival "B" and 400 km give "A - B / <special text>: 400
        // km".
        stageRoute.text = "${stage.departure} - ${stage.arrival} / ${getString(R.string.home_path_special_text)
        }: ${stage.km} km"
        val name = StringBuilder()

        stage.date?.let {
            // Produces text such as "05 January | " in the app's locale; it is omitted when the
            // stage has no date.
            name.append(SimpleDateFormat("dd MMMM", Locale(AppUtils.locale)).format(it)).append(" | ")
        }
        name.append(getStageName(context!!, stage.number))
        stageDateName.text = name

        routeMap.load(stage.mapUrl, R.drawable.placeholder)
        // The stage ranking takes priority over the general ranking; if both are empty, switcher
        // child 1 replaces the podium.
        if (!pilots.isEmpty()) {
            rankingTitle.setText(R.string.stage_ranking)
            fillRankingItem(rankingContainer.findViewById(R.id.ranking_first), pilots.getOrNull(0))
            fillRankingItem(rankingContainer.findViewById(R.id.ranking_second), pilots.getOrNull(1))
            fillRankingItem(rankingContainer.findViewById(R.id.ranking_third), pilots.getOrNull(2))
            rankingViewSwitcher.displayedChild = 0
        } else if (!general.isEmpty()) {
            // The title uses the stage number saved during `loadStages`, not the number of the
            // stage being shown.
            rankingTitle.text = String.format(Locale.getDefault(), getString(R.string.general_after_stage_number), PreferenceUtils.lastStage)
            fillRankingItem(rankingContainer.findViewById(R.id.ranking_first), general.getOrNull(0))
            fillRankingItem(rankingContainer.findViewById(R.id.ranking_second), general.getOrNull(1))
            fillRankingItem(rankingContainer.findViewById(R.id.ranking_third), general.getOrNull(2))
            rankingViewSwitcher.displayedChild = 0
        } else {
            rankingViewSwitcher.displayedChild = 1
        }
        viewAnimator.displayedChild = VIEW_CONTENT
    }

    /**
     * For example, 0 gives the prologue label, -1 gives the rest-day label, and 3 gives the stage
     * label followed by " 3".
     */
    private fun getStageName(context: Context, stage: Int): String {
        return when {
            stage == 0 -> context.getString(R.string.stage_prologue)
            stage < 0 -> context.getString(R.string.stage_day_off)
            else -> "${context.getString(R.string.stage)} $stage"
        }
    }

    private fun getRouteDetailObservable(extendedRoute: ExtendedRoute): Single<RouteBigData> {
        val routeId = extendedRoute.route.id
        val detailSingle = DakarApi.thefanclubApiManager.getRouteStageDetail(routeId)
        // Route id "0" requests the general ranking. Ranking failures become empty lists, so only
        // a failure of the detail call fails the combined result.
        val rankingSingle = DakarApi.thefanclubApiManager.getRankings(category.category, "0",
            1, 3)
            .onErrorResumeNext { Single.just(emptyList()) }

        val stageRankingSingle = DakarApi.thefanclubApiManager.getRankings(category.category,
            routeId, 1, 3)
            .onErrorResumeNext { Single.just(emptyList()) }

        // `zip` waits for all three calls. The stage ranking (t2) becomes `pilots` and the general
        // ranking (t3) becomes `general`, matching the order in which `fillRouteData` tries them.
        return Single.zip(detailSingle, stageRankingSingle, rankingSingle,
            Function3<RouteDetailData, List<RankingItem>,
                List<RankingItem>, RouteBigData>
            { t1, t2, t3 -> RouteBigData(extendedRoute, t1, t2, t3) })
    }

    override fun onDestroyView() {
        // Cancelling here stops a late response from updating views that no longer exist.
        disposable?.dispose()
        super.onDestroyView()
    }

    /**
     * Bundles the chosen route with its detail and both rankings, each capped by the request
     * arguments above.
     */
    class RouteBigData(val extendedRoute: ExtendedRoute, val data: RouteDetailData,
                       val pilots: List<RankingItem>, val general: List<RankingItem>)

    companion object {

        private const val PARAM_CATEGORY = "param_category"

        // Child indices of the view animator
        private const val VIEW_LOADER = 0
        /**
         * `VIEW_CONTENT` and `VIEW_NO_DATA` must match the order of the children under
         * `view_animator` in the layout.
         */
        private const val VIEW_CONTENT = 1
        private const val VIEW_NO_DATA = 2

        /**
         * The category is stored by ordinal, so reordering `DakarCategory` changes which category
         * a saved instance restores.
         */
        fun newInstance(category: DakarCategory): HomeLiveHeaderFragment {
            return HomeLiveHeaderFragment().withArguments {
                putInt(PARAM_CATEGORY, category.ordinal)
            }
        }
    }
}
