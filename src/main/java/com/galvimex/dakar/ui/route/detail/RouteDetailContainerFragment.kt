/*
 * Shows the route stages for one category in a spinner, and the selected stage's detail in a child
 * fragment. Once the view exists, stages are fetched from the API and fill the spinner. The chosen
 * index goes through the selection listener, which swaps in a RouteDetailFragment. When attached
 * to RouteDetailActivity, the visible page publishes its stage number to the activity. On becoming
 * visible, a page adopts the number another page published, so switching category tabs keeps the
 * same stage. The network subscription is released before each reload and when the view is
 * destroyed.
 */
package com.galvimex.dakar.ui.route.detail

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.Spinner

import com.galvimex.dakar.R
import com.galvimex.dakar.api.DakarApi
import com.galvimex.dakar.base.BaseDakarFragment
import com.galvimex.dakar.model.pilot.DakarCategory
import com.galvimex.dakar.model.route.Route
import com.galvimex.dakar.util.AppUtils
import com.galvimex.dakar.util.XitiTracker
import com.galvimex.kotlin.extensions.withArguments

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.observers.DisposableSingleObserver

class RouteDetailContainerFragment : BaseDakarFragment() {

    lateinit var category: DakarCategory
    /**
     * Starts as the id passed to newInstance and is replaced by the id of each route shown.
     */
    var routeId: String? = null
    var disposable: Disposable? = null

    val spinnerAdapter: StageSpinnerAdapter = StageSpinnerAdapter()

    lateinit var spinner: Spinner
    lateinit var noDataView: View

    /**
     * Set only while attached to a RouteDetailActivity; null under any other host or after detach.
     */
    var routeDetailActivity: RouteDetailActivity? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        routeDetailActivity = if (context is RouteDetailActivity) context else null
    }

    override fun onDetach() {
        routeDetailActivity = null
        super.onDetach()
    }

    override fun getLayoutId(): Int = R.layout.fragment_route_detail_container

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The category arrives as an ordinal; missing arguments fall back to ordinal 0.
        category = DakarCategory.values()[arguments?.getInt(PARAM_CATEGORY, 0) ?: 0]
        routeId = arguments?.getString(PARAM_ROUTE)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        noDataView = view.findViewById(R.id.no_data_view)
        spinner = view.findViewById<Spinner>(R.id.spinner).apply {
            adapter = spinnerAdapter
            onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onNothingSelected(parent: AdapterView<*>?) {
                }

                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    // Stores the index so the dropdown draws its check mark on this row.
                    spinnerAdapter.selectedPosition = position
                    showDetails(spinnerAdapter.getItem(position))
                }
            }
        }
        loadRoutes()
    }

    private fun showDetails(route: Route) {
        routeId = route.id
        // Only the page the user sees writes routeNum and logs the page hit, so off-screen pages
        // built in advance by the pager do not overwrite the shared stage.
        if (routeDetailActivity != null && userVisibleHint) {
            routeDetailActivity?.routeNum = route.stageNumber
            XitiTracker.hitParcoursEtapesPage(category, route.stageNumber)
        }
        // Allows the commit even after state is saved, since this can run from the network
        // callback.
        childFragmentManager.beginTransaction().replace(R.id.inside_container, RouteDetailFragment.newInstance(route, category.category)).commitAllowingStateLoss()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            routeDetailActivity?.let { routeDetailActivity ->
                val position = spinnerAdapter.getRoutePositionByStageNumber(routeDetailActivity.routeNum)
                spinner.setSelection(position)
            }
        }
    }

    private fun loadRoutes() {
        // Disposes any earlier request so only one callback can fill the spinner.
        AppUtils.releaseDisposable(disposable)
        disposable = DakarApi.thefanclubApiManager.getRouteStagesFiltered(category.category)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : DisposableSingleObserver<List<Route>>() {
                override fun onSuccess(list: List<Route>) {
                    fillSpinner(list)
                }

                override fun onError(e: Throwable) {
                    // A failed request is treated like no data: the spinner empties and the
                    // no-data view is shown.
                    fillSpinner(null)
                }
            })
    }

    private fun fillSpinner(list: List<Route>?) {
        spinnerAdapter.data = list
        // The stage already shown in the activity takes precedence over the requested route id
        var selected = if (list != null) list.indexOfFirst { it.id == routeId } else 0
        routeDetailActivity?.routeNum?.let {
            selected = spinnerAdapter.getRoutePositionByStageNumber(it)
        }
        if (selected < 0) selected = 0
        if (list == null || list.isEmpty()) {
            noDataView.visibility = View.VISIBLE
        }
        // The spinner's selection listener then shows the chosen stage's details.
        spinner.setSelection(selected)
    }

    override fun onDestroyView() {
        // Stops a pending request from touching views that no longer exist.
        AppUtils.releaseDisposable(disposable)
        super.onDestroyView()
    }

    companion object {
        const val PARAM_CATEGORY = "param_category"
        const val PARAM_ROUTE = "param_route"

        fun newInstance(category: DakarCategory, routeId: String?) =
                RouteDetailContainerFragment().withArguments {
                    putInt(PARAM_CATEGORY, category.ordinal)
                    putString(PARAM_ROUTE, routeId)
                }
    }

}
