/*
 * Shows one route stage: it fetches the stage detail and its ranking together, then fills a
 * description block, a map or profile image and up to three ranking rows. newInstance packs the
 * route and category into arguments, onCreate reads them back, and onViewCreated binds the views
 * and starts loadData. A single response drives fillData, which decides visibility from what the
 * data contains and wires a toggle that swaps the image between map and profile. The request is
 * held in disposable and released both before a new load and when the view is destroyed.
 */
package com.galvimex.dakar.ui.route.detail

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.ViewSwitcher

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.galvimex.dakar.R
import com.galvimex.dakar.api.DakarApi
import com.galvimex.dakar.base.BaseDakarFragment
import com.galvimex.dakar.model.ranking.RankingItem
import com.galvimex.dakar.model.route.Route
import com.galvimex.dakar.model.route.detail.RouteDetailData
import com.galvimex.dakar.ui.multimedia.photo.PhotoDetailsActivity
import com.galvimex.dakar.util.AppUtils
import com.galvimex.kotlin.extensions.load
import com.galvimex.kotlin.extensions.withArguments

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction
import io.reactivex.observers.DisposableSingleObserver

class RouteDetailFragment : BaseDakarFragment() {

    private lateinit var viewSwitcher: ViewSwitcher

    lateinit var swipeRefreshLayout: SwipeRefreshLayout

    lateinit var contentContainer: View

    private lateinit var noData: View

    private lateinit var rankingContainer: View

    lateinit var separator: View

    private lateinit var descriptionContainer: View

    private lateinit var routeTitle: TextView

    private lateinit var routeDescription: TextView

    lateinit var image: ImageView

    lateinit var routeProfileView: TextView

    lateinit var route: Route

    var disposable: Disposable? = null

    var category: Int = 0

    /**
     * Tracks which image the toggle shows; fillData resets it to MAP whenever a map is available.
     */
    var mode = Mode.MAP

    companion object {

        const val PARAM_ROUTE = "param_route"

        const val PARAM_CATEGORY = "param_category"

        /**
         * Both arguments are written here because onCreate force-unwraps them and would throw if
         * the fragment were built without this factory.
         */
        fun newInstance(route: Route, category: Int) = RouteDetailFragment().withArguments {
            putParcelable(PARAM_ROUTE, route)
            putInt(PARAM_CATEGORY, category)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Arguments are only read here, so route and category stay fixed for the fragment's
        // lifetime.
        route = arguments?.getParcelable<Route>(PARAM_ROUTE)!!
        category = arguments!!.getInt(PARAM_CATEGORY)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout)
        AppUtils.initSwipeRefresh(swipeRefreshLayout, null)
        contentContainer = view.findViewById(R.id.content_container)
        noData = view.findViewById(R.id.no_data_view)
        rankingContainer = view.findViewById(R.id.ranking_container)
        separator = view.findViewById(R.id.separator)
        descriptionContainer = view.findViewById(R.id.description_container)
        routeTitle = view.findViewById(R.id.route_title)
        routeDescription = view.findViewById(R.id.route_description)
        image = view.findViewById(R.id.map_image)
        routeProfileView = view.findViewById(R.id.routeProfileView)
        viewSwitcher = view.findViewById(R.id.ranking_view_switcher)
        // Loading starts only after every lateinit view above is assigned, since the callbacks
        // touch them.
        loadData()
    }

    private fun loadData() {
        setRefreshing(true)
        // Any earlier subscription is dropped first so an older response cannot fill the views
        // after a reload.
        AppUtils.releaseDisposable(disposable)
        val routeDetail = DakarApi.thefanclubApiManager.getRouteStageDetail(route.id)
        val ranking = DakarApi.thefanclubApiManager.getRankings(category, route.id, 1, 3)
        // zip emits only when both calls succeed; if either fails, onError runs and the other
        // result is discarded. The result arrives as a Pair of detail and ranking.
        disposable = Single.zip(routeDetail, ranking, BiFunction<RouteDetailData, List<RankingItem>, Pair<RouteDetailData, List<RankingItem>>> { detailData, rankings -> detailData to rankings })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<Pair<RouteDetailData, List<RankingItem>>>() {
                    override fun onSuccess(pair: Pair<RouteDetailData, List<RankingItem>>) {
                        contentContainer.visibility = View.VISIBLE
                        fillData(pair.first, pair.second)
                        setRefreshing(false)
                    }

                    // This is reached for a failure of either request, and it also stops the
                    // refresh spinner through showNoData.
                    override fun onError(e: Throwable) {
                        showNoData()
                    }
                })
    }


    private fun fillData(data: RouteDetailData, pilots: List<RankingItem>?) {
        val hasDescription = data.description != null
        // A null or empty ranking list both count as no ranking.
        val hasRanking = pilots?.isNotEmpty() ?: false
        // INVISIBLE rather than GONE keeps the description's space in the layout when it is
        // missing.
        descriptionContainer.visibility = if (hasDescription) View.VISIBLE else View.INVISIBLE
        // The separator only appears between two visible blocks, so both a description and a
        // ranking are needed.
        separator.visibility = if (hasDescription && hasRanking) View.VISIBLE else View.GONE
        rankingContainer.visibility = if (hasRanking) View.VISIBLE else View.GONE
        // A missing stage or a missing flag both fall back to false, which hides the image and
        // shows the not-available frame.
        val showMap = data.stage?.imageDisplaying ?: false
        if (showMap) {
            // The map is shown first, so the toggle starts again from the map.
            mode = Mode.MAP
            routeProfileView.setText(R.string.stage_details_show_profile)
            routeProfileView.isEnabled = true
            view!!.findViewById<FrameLayout>(R.id.profileNotAvailable).visibility = View.GONE
            image.visibility = View.VISIBLE
            image.load(data.stage?.mapUrl, R.drawable.placeholder)
            image.setOnClickListener {
                // An absent map URL is passed on as an empty string.
                startActivity(PhotoDetailsActivity.getLaunchIntent(it.context, data.stage?.mapUrl
                        ?: ""))
            }
        } else {
            routeProfileView.isEnabled = false
            image.visibility = View.GONE
            view!!.findViewById<FrameLayout>(R.id.profileNotAvailable).visibility = View.VISIBLE
        }

        // Switches the displayed image between the stage map and its profile
        routeProfileView.setOnClickListener {
            // Without a map the clicks do nothing, matching the disabled state set above.
            if (!showMap) return@setOnClickListener
            // Flips the mode before loading; starting from MAP, the first click moves to PROFILE
            // and loads imgUrl, and the second returns to mapUrl.
            mode = if (mode == Mode.MAP) Mode.PROFILE else Mode.MAP
            when (mode) {
                RouteDetailFragment.Mode.MAP -> {
                    image.load(data.stage?.mapUrl, R.drawable.placeholder_stage_details)
                    routeProfileView.setText(R.string.stage_details_show_profile)
                    // The click target is replaced along with the image so the full-screen view
                    // opens whichever picture is shown.
                    image.setOnClickListener {
                        startActivity(PhotoDetailsActivity.getLaunchIntent(it.context, data.stage?.mapUrl
                                ?: ""))
                    }
                }
                RouteDetailFragment.Mode.PROFILE -> {
                    image.load(data.stage?.imgUrl, R.drawable.placeholder_stage_details)
                    routeProfileView.setText(R.string.stage_details_show_map)
                    image.setOnClickListener {
                        startActivity(PhotoDetailsActivity.getLaunchIntent(it.context, data.stage?.imgUrl
                                ?: ""))
                    }
                }
            }

        }
        routeTitle.text = data.description?.title
        routeDescription.text = data.description?.content
        // Rows are filled by index 0 to 2; with two pilots, getOrNull(2) returns null and the
        // third row is hidden.
        val item1 = rankingContainer.findViewById<View>(R.id.ranking_first)
        fillRankingItem(item1, pilots?.getOrNull(0))
        val item2 = rankingContainer.findViewById<View>(R.id.ranking_second)
        fillRankingItem(item2, pilots?.getOrNull(1))
        val item3 = rankingContainer.findViewById<View>(R.id.ranking_third)
        fillRankingItem(item3, pilots?.getOrNull(2))

    }

    private fun fillRankingItem(view: View, rankingItem: RankingItem?) {
        if (rankingItem == null) {
            // INVISIBLE keeps the row's slot so the remaining rows do not shift.
            view.visibility = View.INVISIBLE
        } else {
            val nameView = view.findViewById<TextView>(R.id.name)
            nameView.text = rankingItem.lastName
            val mark = view.findViewById<TextView>(R.id.mark)
            mark.text = rankingItem.mark
            val position = view.findViewById<TextView>(R.id.position)
            position.text = rankingItem.pos
            val pilotNumber = view.findViewById<TextView>(R.id.pilot_number)
            pilotNumber.text = rankingItem.num
            view.visibility = View.VISIBLE
        }
    }

    /**
     * Only the no-data view is shown here; the content container keeps the visibility it already
     * had.
     */
    private fun showNoData() {
        setRefreshing(false)
        noData.visibility = View.VISIBLE
    }

    override fun onDestroyView() {
        // Released before the view is torn down so onSuccess cannot reach views of a destroyed
        // layout.
        AppUtils.releaseDisposable(disposable)
        super.onDestroyView()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_route_detail
    }

    private fun setRefreshing(refreshing: Boolean) {
        // The change is posted to the layout's message queue instead of being set directly, so it
        // runs on the UI thread after the calls already queued there.
        swipeRefreshLayout.post { swipeRefreshLayout.isRefreshing = refreshing }
    }

    /**
     * MAP means the stage map is displayed and PROFILE means the stage profile image is displayed.
     */
    enum class Mode {
        PROFILE, MAP
    }
}
