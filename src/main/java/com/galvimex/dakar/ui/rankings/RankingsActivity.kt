/*
 * Shows a paged rankings screen with one list page per category, plus a spinner that picks which
 * ranking to show: general, favorite, Motul, withdrawal or a single route stage. onCreate reads
 * the start category from the intent, opens that page and wires the spinner and the pager
 * listeners. Each page change reloads that category's stages through an Rx Single and sends the
 * current selection to the visible fragment. The pager adapter maps positions to live fragments so
 * the visible page can be reached. spinnerRankingItem, currentSpinnerPosition and firstLoadingData
 * are shared by the listeners and the request callbacks.
 */
package com.galvimex.dakar.ui.rankings

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Spinner
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.galvimex.dakar.R
import com.galvimex.dakar.api.DakarApi
import com.galvimex.dakar.base.BasePagerDrawerActivity
import com.galvimex.dakar.model.pilot.DakarCategory
import com.galvimex.dakar.model.route.Route
import com.galvimex.dakar.ui.menu.ItemMenu
import com.galvimex.dakar.util.AppUtils
import com.galvimex.dakar.util.PreferenceUtils
import com.galvimex.dakar.util.XitiTracker
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.observers.DisposableSingleObserver
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.HashMap
import java.util.Locale

class RankingsActivity : BasePagerDrawerActivity() {

    /**
     * Stays null until fillStages or a spinner change sets it. It becomes null again if a reload
     * has no ranking for the previously selected stage number.
     */
    var spinnerRankingItem: SpinnerRankingItem? = null
        private set
    /**
     * Starts at 0, so a selection event for position 0 is ignored until the position really
     * changes. This includes the event a spinner fires when it first lays out.
     */
    private var currentSpinnerPosition: Int? = 0
    /**
     * Stays true until the first route request ends, whether it succeeds or fails. This limits the
     * live-stage preselection to that first response.
     */
    private var firstLoadingData = true
    private lateinit var spinner: Spinner
    private val routeAdapter: RouteRankingsSpinnerAdapter = RouteRankingsSpinnerAdapter()
    private var routeDisposable: Disposable? = null
    val stageObservers: MutableList<OnStageChangedObserver> = ArrayList()

    override fun getLayoutId(): Int {
        return R.layout.activity_ranking
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The extra holds an enum ordinal and defaults to 0, the first constant. An ordinal
        // outside the enum's range throws here.
        val dakarCategory = DakarCategory.values()[intent.getIntExtra(EXTRA_DAKAR_CATEGORY, 0)]

        viewPager.setCurrentItem(AppUtils.categories.indexOf(dakarCategory), false)

        spinner = findViewById(R.id.spinner)
        spinner.adapter = routeAdapter
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Repeated events for the position already stored are dropped, so the fragment is
                // not reloaded and the tracker does not log twice.
                if (currentSpinnerPosition == null || position != currentSpinnerPosition) {
                    currentSpinnerPosition = position
                    routeAdapter.selectedPosition = position
                    spinnerRankingItem = routeAdapter.getRankingItem(position)
                    onMotulSelected(spinnerRankingItem?.type === RankingType.MOTUL)
                    val fragment = currentFragment
                    fragment?.onStageChanged(routeAdapter.getRankingItem(position))
                    // The Motul item has no stage number, so an empty string is tracked for it.
                    XitiTracker.hitClassementsPage(dakarCategory, selectedStageNumByPosition
                            ?: "")
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }

        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                // Routes load asynchronously, so the new page first gets the old selection here
                // and gets onStageReady once the request ends.
                loadRoutes(AppUtils.categories[position])
                setCurrentCategory(AppUtils.categories[position])
                val item = spinnerRankingItem
                if (item != null) {
                    val fragment = currentFragment
                    fragment?.onStageChanged(item)
                }
            }
        })
        loadRoutes(dakarCategory)
    }


    /**
     * Maps the selection to the stage key that the list fragment understands. A ROUTE item gives
     * its route id, or null if the item has no route.
     */
    val selectedStageByPosition: String?
        get() {
            return spinnerRankingItem?.let { item ->
                when (item.type) {
                    RankingType.GENERAL, RankingType.WITHDRAWAL -> RankingsListFragment.GENERAL_STAGE
                    RankingType.FAVORITE -> RankingsListFragment.FAVORITE_STAGE
                    RankingType.MOTUL -> "Motul"
                    RankingType.ROUTE -> item.route?.let {
                        it.id
                    }
                }
            }
        }

    /**
     * For a ROUTE item with a dayDate, that value is read as seconds, so 86400 becomes 86400000
     * ms. Any other case falls back to the countdown timestamp. The result is formatted in the
     * device's default locale and time zone.
     */
    val selectedStageStartDate: String?
        get() {
            return spinnerRankingItem?.let { item ->
                // route day dates are in seconds, the countdown timestamp is used as is
                val timestamp = item.route?.dayDate?.takeIf { item.type == RankingType.ROUTE }?.let { it * 1000 }
                        ?: DakarApi.initConfig.countdown?.timestamp

                timestamp?.let { SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(it) }
            }
        }

    /**
     * GENERAL and WITHDRAWAL give "0" and FAVORITE gives "-1". A route at stage 5 gives "5", while
     * Motul, or a route item without a route, gives null.
     */
    val selectedStageNumByPosition: String?
        get() {
            return spinnerRankingItem?.let { item ->
                when (item.type) {
                    RankingType.GENERAL, RankingType.WITHDRAWAL -> "0"
                    RankingType.FAVORITE -> "-1"
                    RankingType.MOTUL -> null
                    RankingType.ROUTE -> item.route?.let {
                        it.stageNumber.toString()
                    }
                }
            }
        }

    /**
     * Disposing the previous request stops a slower response for an earlier category from filling
     * the spinner after a newer one.
     */
    fun loadRoutes(category: DakarCategory) {
        if (routeDisposable != null) {
            routeDisposable!!.dispose()
        }
        routeDisposable = DakarApi.thefanclubApiManager
                .getRouteStages(category.category)
                .map { it.routes }
                .map { it.filter { it.stageNumber > -1 } }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<List<Route>>() {
                    override fun onSuccess(routes: List<Route>) {
                        if (!routes.isEmpty()) {
                            fillStages(routes)
                            spinner.visibility = View.VISIBLE
                            // setSelection only posts a selection; spinnerRankingItem updates
                            // later, in onItemSelected. A stage that is not found gives -1 and
                            // leaves the selection unchanged.
                            if (intent.getBooleanExtra(EXTRA_DAKAR_IS_HAS_STAGE, false) && firstLoadingData) {
                                val position = routeAdapter.getPositionByStage(PreferenceUtils.liveRouteStage.toInt())
                                if (position != -1) {
                                    spinner.setSelection(position)
                                }
                            }
                        } else {
                            // The adapter keeps the routes from the previous load when the spinner
                            // is hidden.
                            spinner.visibility = View.GONE
                        }

                        val fragment = currentFragment
                        // The fragment is told the stage is ready whether or not any routes came
                        // back.
                        fragment?.onStageReady()

                        val stageNum = selectedStageNumByPosition
                        // TextUtils.isEmpty also covers null, so a Motul selection is not tracked
                        // here.
                        if (!TextUtils.isEmpty(stageNum)) {
                            XitiTracker.hitClassementsPage(category, stageNum!!)
                        }

                        firstLoadingData = false
                    }

                    // On failure the spinner and adapter are left as they were, but the fragment
                    // is still released from waiting and the flag still clears.
                    override fun onError(e: Throwable) {

                        val fragment = currentFragment
                        fragment?.onStageReady()

                        val stageNum = selectedStageNumByPosition
                        if (stageNum != null) {
                            XitiTracker.hitClassementsPage(category, stageNum)
                        }
                        firstLoadingData = false
                    }
                })
    }

    /**
     * A selection without a route, such as GENERAL or FAVORITE, is kept as it is. A route
     * selection is matched by stage number in the new rankings: stage 3 maps to the new stage-3
     * item, or to null if none exists.
     */
    fun fillStages(routes: List<Route>) {
        routeAdapter.routes = routes

        if (spinnerRankingItem == null) {
            spinnerRankingItem = SpinnerRankingItem.GENERAL
        } else {
            // keep the selection on the same stage after the routes are reloaded
            spinnerRankingItem?.let {
                it.route?.let { route ->
                    spinnerRankingItem = routeAdapter.rankings.firstOrNull { ranking -> route.stageNumber == ranking.route?.stageNumber }
                }
            }
        }
    }

    /**
     * Returns null when the current page's fragment has not been instantiated yet or was
     * destroyed.
     */
    private val currentFragment: OnStageChangedObserver?
        get() {
            val position = viewPager.currentItem
            // The cast holds because createPagerAdapter always supplies a RankingsPagerAdapter.
            val adapter = viewPager.adapter as RankingsPagerAdapter
            return adapter.getObserverByPosition(position)
        }

    override fun getDrawerItemMenu(): ItemMenu {
        return ItemMenu.RANKINGS
    }

    override fun onDestroy() {
        // The pending request is disposed before teardown, so its callbacks do not touch destroyed
        // views.
        AppUtils.releaseDisposable(routeDisposable)
        super.onDestroy()
    }

    override fun createPagerAdapter(): PagerAdapter {
        return RankingsPagerAdapter(
                applicationContext,
                supportFragmentManager,
                AppUtils.categories
        )
    }

    /**
     * Motul hides the category tabs and locks swiping, so the user stays on the current page while
     * it is shown.
     */
    private fun onMotulSelected(isMotul: Boolean) {
        tabPointsLayout.visibility = if (isMotul) View.GONE else View.VISIBLE
        viewPager.enableSwipe = !isMotul
    }

    /**
     * onStageChanged passes a new ranking selection, and onStageReady signals that a route request
     * has ended, whether it succeeded or failed.
     */
    interface OnStageChangedObserver {

        fun onStageChanged(spinnerRankingItem: SpinnerRankingItem)

        fun onStageReady()
    }

    class RankingsPagerAdapter(
            context: Context,
            fm: FragmentManager,
            private val categories: List<DakarCategory>
    ) : FragmentPagerAdapter(fm) {
        /**
         * Holds only the pages that are currently attached: entries are added in instantiateItem
         * and removed in destroyItem.
         */
        private val fragmentsMap: MutableMap<Int, OnStageChangedObserver> = HashMap()
        private val appContext: Context = context.applicationContext


        override fun getCount(): Int {
            return categories.size
        }

        override fun getItem(position: Int): Fragment {
            return RankingsListFragment.newInstance(categories[position])
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // Recording here, not in getItem, also catches fragments that FragmentPagerAdapter
            // reuses from the FragmentManager without calling getItem. Every page is a
            // RankingsListFragment, so the cast holds.
            val fragment: OnStageChangedObserver = super.instantiateItem(container, position) as RankingsListFragment
            fragmentsMap[position] = fragment
            return fragment
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            super.destroyItem(container, position, `object`)
            fragmentsMap.remove(position)
        }

        fun getObserverByPosition(position: Int): OnStageChangedObserver? {
            return fragmentsMap[position]
        }

        /**
         * The title comes from the category's label resource, resolved with the application
         * context.
         */
        override fun getPageTitle(position: Int): CharSequence {
            return appContext.getString(categories[position].labelId)
        }

    }

    companion object {
        const val EXTRA_DAKAR_CATEGORY = "extra_dakar_category"
        const val EXTRA_DAKAR_IS_HAS_STAGE = "extra_dakar_is_has_stage"
        /**
         * Opens on the first category in AppUtils.categories.
         */
        fun getLaunchIntent(context: Context): Intent {
            return getLaunchIntent(context, AppUtils.categories[0])
        }

        /**
         * Stores the ordinal, which onCreate turns back into a category through
         * DakarCategory.values().
         */
        fun getLaunchIntent(context: Context, dakarCategory: DakarCategory): Intent {
            return Intent(context, RankingsActivity::class.java)
                    .putExtra(EXTRA_DAKAR_CATEGORY, dakarCategory.ordinal)
        }

        /**
         * hasStage true allows the first route load to preselect the stage saved in
         * PreferenceUtils.liveRouteStage.
         */
        fun getLaunchIntent(context: Context, dakarCategory: DakarCategory, hasStage: Boolean): Intent {
            return Intent(context, RankingsActivity::class.java)
                    .putExtra(EXTRA_DAKAR_CATEGORY, dakarCategory.ordinal)
                    .putExtra(EXTRA_DAKAR_IS_HAS_STAGE, hasStage)
        }
    }
}
