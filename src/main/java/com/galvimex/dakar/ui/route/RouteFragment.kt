/*
 * Shows the stages of one Dakar category as a swipeable pager of overlapping cards and keeps the
 * host's selected route in step with it. newInstance stores the category ordinal in the arguments,
 * and onCreate reads it back. onViewCreated configures the pager and starts loadData, which
 * fetches extended routes, installs a RouteStagePagerAdapter and moves to the right page. The host
 * activity, taken in onAttach, supplies the route to land on and hears about swipes through
 * RouteSelectChangeListener, whose listener is attached only between onResume and onPause.
 */
package com.galvimex.dakar.ui.route

import android.content.Context
import android.os.Bundle
import android.view.View

import androidx.viewpager.widget.ViewPager

import com.galvimex.dakar.R
import com.galvimex.dakar.api.DakarApi
import com.galvimex.dakar.base.BaseDakarFragment
import com.galvimex.dakar.model.pilot.DakarCategory
import com.galvimex.dakar.model.route.Route
import com.galvimex.dakar.model.route.detail.ExtendedRoute
import com.galvimex.dakar.util.AppUtils
import com.galvimex.dakar.util.ZoomPageTransformer

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.observers.DisposableSingleObserver

class RouteFragment : BaseDakarFragment() {

    lateinit var dakarCategory: DakarCategory

    private var currentRoute: Route? = null

    private var disposable: Disposable? = null

    lateinit var viewPager: ViewPager

    override fun getLayoutId(): Int = R.layout.fragment_route

    override fun onAttach(context: Context) {
        super.onAttach(context)
        routeChangeListener = context as? RouteSelectChangeListener
        routeActivity = context as? RouteActivity
    }

    override fun onDetach() {
        routeActivity = null
        routeChangeListener = null
        super.onDetach()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reads back the ordinal written by newInstance; with no arguments it falls back to the
        // first enum constant.
        dakarCategory = DakarCategory.values()[arguments?.getInt(PARAM_CATEGORY, 0) ?: 0]
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        currentRoute = routeActivity?.currentRoute

        viewPager = view.findViewById(R.id.view_pager)

        // Adjust page margin for viewpager
        val margin = resources.getDimension(R.dimen.route_stage_overlap) * -2.5
        // A negative margin makes neighbouring pages overlap: with an overlap dimension of 8px the
        // margin becomes -20px.
        viewPager.pageMargin = margin.toInt()

        // Keeps up to five pages on each side of the current one alive, so nearby stages are not
        // re-inflated while swiping.
        viewPager.offscreenPageLimit = 5
        viewPager.setPageTransformer(false, ZoomPageTransformer())
        loadData()
    }

    private fun getCurrentRoute() : Route? {
        val adapter = viewPager.adapter as RouteStagePagerAdapter?
        return adapter?.getRoute(viewPager.currentItem)
    }


    private fun loadData() {
        // Cancels any request still in flight before starting a new one, so only the latest result
        // reaches the pager.
        AppUtils.releaseDisposable(disposable)
        disposable = DakarApi.thefanclubApiManager.getExtendedRoutes(
            dakarCategory.category
        ).observeOn(AndroidSchedulers.mainThread()
        ).subscribeWith(object : DisposableSingleObserver<List<ExtendedRoute>>() {
            override fun onSuccess(list: List<ExtendedRoute>) {
                val routes = list.map {
                    it.route
                }
                viewPager.adapter = RouteStagePagerAdapter(dakarCategory, list)

                //Set pager with current route
                val currentPagerIndex = if (currentRoute != null) {
                    (viewPager.adapter as RouteStagePagerAdapter).getRoutePosition(currentRoute)
                } else {
                    -1
                }
                // getRoutePosition returns 0 rather than -1 when nothing matches, so the AppUtils
                // fallback is reached only when no current route was known.
                val position = if (currentPagerIndex >= 0) {
                    currentPagerIndex
                } else {
                    AppUtils.getCurrentRoutePosition(routes)
                }
                // The listener is detached during the jump so that setCurrentItem is not reported
                // to the host as a user swipe; it is only attached while resumed, hence the guard.
                if (isResumed) {
                    viewPager.removeOnPageChangeListener(onPageChangeListener)
                }
                viewPager.setCurrentItem(position, true)

                // Only the fragment the user is looking at writes the chosen route back to the
                // activity.
                if (userVisibleHint && routeActivity != null) {
                    routeActivity?.currentRoute = routes.getOrNull(position)
                }

                if (isResumed) viewPager.addOnPageChangeListener(onPageChangeListener)
            }

            override fun onError(e: Throwable) {
            }
        })
    }

    /**
     * Forwards page selections to the host, but only while this fragment is the visible one.
     */
    private val onPageChangeListener = object: ViewPager.SimpleOnPageChangeListener() {
        override fun onPageSelected(position : Int) {
            if (userVisibleHint) {
                routeChangeListener?.onRouteSelectChanged(getCurrentRoute())
            }
        }
    }

    override fun onResume() {
        super.onResume()
        viewPager.addOnPageChangeListener(onPageChangeListener)
    }

    override fun onPause() {
        viewPager.removeOnPageChangeListener(onPageChangeListener)
        super.onPause()
    }

    /**
     * Drops the pending request so that onSuccess cannot touch a pager whose view is gone.
     */
    override fun onDestroyView() {
        AppUtils.releaseDisposable(disposable)
        super.onDestroyView()
    }

    /**
     * Both references are set in onAttach when the host context implements them and are cleared in
     * onDetach.
     */
    var routeChangeListener: RouteSelectChangeListener? = null

    var routeActivity: RouteActivity? = null

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            // When fragment is visible for user, we set viewPager to current selected route
            routeActivity?.let { activity ->
                val r = activity.currentRoute
                // Realigns with the route chosen in another fragment, and falls back to page 0
                // before the adapter has loaded.
                val position = (viewPager.adapter as? RouteStagePagerAdapter)?.getRoutePosition(r) ?: 0
                viewPager.setCurrentItem(position, true)
            }
        }
    }

    companion object {
        const val PARAM_CATEGORY = "param_category"

        fun newInstance(dakarCategory: DakarCategory): RouteFragment {
            val args = Bundle()
            args.putInt(PARAM_CATEGORY, dakarCategory.ordinal)
            val fragment = RouteFragment()
            fragment.arguments = args

            return fragment
        }
    }
}
