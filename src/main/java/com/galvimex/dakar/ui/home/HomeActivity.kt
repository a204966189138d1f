/*
 * Home screen that refreshes the app config in the background, styles the tab indicator, asks for
 * a launch interstitial and then loads home media items. When that request ends, by success or
 * failure, saveInitData builds a ViewPager adapter with one HomeLiveFragment per category and
 * binds the tab strip to it. The adapter tracks its live fragments by position, so the page-change
 * listener can reach the current page's fragment. The listener is attached only between onStart
 * and onStop, and all subscriptions are released in onDestroy.
 */
package com.galvimex.dakar.ui.home

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.astuetz.TabPointsLayout
import com.galvimex.dakar.DakarApplication
import com.galvimex.dakar.R
import com.galvimex.dakar.api.DakarApi
import com.galvimex.dakar.base.BaseDrawerActivity
import com.galvimex.dakar.model.home.HomeMediaItem
import com.galvimex.dakar.model.init.InitConfig
import com.galvimex.dakar.model.pilot.DakarCategory
import com.galvimex.dakar.ui.home.live.HomeLiveFragment
import com.galvimex.dakar.ui.menu.ItemMenu
import com.galvimex.dakar.util.AppUtils
import io.github.inflationx.calligraphy3.TypefaceUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.observers.DisposableSingleObserver
import kotlin.jvm.JvmStatic

class HomeActivity : BaseDrawerActivity() {


    /**
     * Holds the home media request, so a reload or onDestroy can cancel it.
     */
    var disposable: Disposable? = null
    private var mainDisposable: Disposable? = null
    private var configDisposable: Disposable? = null

    private val viewPager: ViewPager by lazy { findViewById<ViewPager>(R.id.home_view_pager) }
    private val tabPointsLayout: TabPointsLayout by lazy { findViewById<TabPointsLayout>(R.id.tab_points_layout) }
    /**
     * Last loaded media list; it becomes null when the request fails.
     */
    private var mediaData: List<HomeMediaItem>? = null
    /**
     * Assigned in onCreate before loadInitialData, because setRefreshing reads it right away.
     */
    private lateinit var progress: ProgressBar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        isAppJustStarted = true
        updateConfig()
        progress = findViewById(R.id.progressBar)

        val boldTypeface = TypefaceUtils.load(assets, resources.getString(R.string.font_path_bold))
        val regularTypeface = TypefaceUtils.load(assets, resources.getString(R.string.font_path_regular))

        tabPointsLayout.setTypeface(
            regularTypeface,
            boldTypeface
        )

        // The safe-call chain yields a null tag if any level of the ad settings is missing, and
        // that null is passed on unchanged.
        val adsTag = DakarApi.initConfig.dfpSettings?.adUnits?.interstitialAtLaunch?.adTag

        checkAndShowInterstitialAd(true, adsTag)

        loadInitialData()
    }

    private fun updateConfig() {
        // Releases any earlier config request, so at most one subscription is kept in this field.
        AppUtils.releaseDisposable(configDisposable)

        configDisposable = DakarApi.initApiManager.getInitConfig()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : DisposableSingleObserver<InitConfig>() {
                override fun onSuccess(initConfig: InitConfig) {
                    (application as DakarApplication).setConfig(initConfig)
                }

                // On failure setConfig is not called.
                override fun onError(e: Throwable) {
                    // no op
                }
            })
    }

    private fun loadInitialData() {
        // The progress bar stays visible until one of the two callbacks below hides it.
        setRefreshing(true)
        AppUtils.releaseDisposable(disposable)
        disposable = DakarApi.thefanclubApiManager.homeMediaItems
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : DisposableSingleObserver<List<HomeMediaItem>>() {
                override fun onSuccess(value: List<HomeMediaItem>) {
                    saveInitData(value)
                    setRefreshing(false)
                }

                override fun onError(e: Throwable) {
                    // The pager is still built on failure, so the category tabs appear even
                    // without media data.
                    saveInitData(null)
                    setRefreshing(false)
                }
            })
    }

    private fun setRefreshing(isShow: Boolean) {
        progress.visibility = (if (isShow) View.VISIBLE else View.GONE)
    }

    fun saveInitData(list: List<HomeMediaItem>?) {

        mediaData = list

        // Each call replaces the adapter, which creates new fragments for the pages.
        viewPager.adapter = HomeViewAdapter(this, supportFragmentManager, AppUtils.categories)
        // Example: with isLive false the adapter keeps one category, so the count is 1 and the tab
        // strip is hidden.
        tabPointsLayout.visibility =
            if (viewPager.adapter!!.count > 1) View.VISIBLE else View.GONE
        tabPointsLayout.setViewPager(viewPager)

        // Expects the tab strip's first child to be a LinearLayout of TextView tabs. Weight 1 on
        // each tab spreads the spare width equally among them.
        val layout = tabPointsLayout.getChildAt(0) as LinearLayout

        val childCount = layout.childCount
        for (i in 0 until childCount) {
            val child = layout.getChildAt(i) as TextView
            child.layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT, 1f
            )
        }
    }

    private val onPageChangeListener = object : ViewPager.SimpleOnPageChangeListener() {
        override fun onPageSelected(position: Int) {
            getCurrentFragment()?.onPageChanged()

            // The adapter's list is a prefix of AppUtils.categories, so a page position indexes
            // the same category in both.
            setCurrentCategory(AppUtils.categories[position])
        }
    }

    /**
     * Returns null when there is no adapter yet or no fragment is instantiated at the current
     * position.
     */
    private fun getCurrentFragment(): HomeLiveFragment? {
        val current = viewPager.currentItem
        val adapter = viewPager.adapter as HomeViewAdapter?
        return adapter?.getFragmentByPosition(current)
    }


    override fun onStart() {
        super.onStart()
        // Registered only while started, so page selections are not handled while the activity is
        // stopped.
        viewPager.addOnPageChangeListener(onPageChangeListener)
    }

    override fun onStop() {
        viewPager.removeOnPageChangeListener(onPageChangeListener)
        super.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        AppUtils.releaseDisposable(disposable)
        AppUtils.releaseDisposable(mainDisposable)
        AppUtils.releaseDisposable(configDisposable)
    }

    private fun requestPermission(permission: String, activity: Activity, requestCode: Int) {
        ActivityCompat.requestPermissions(
            activity,
            arrayOf(permission),
            requestCode
        )
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Makes getIntent return the newest intent, and isAppJustStarted marks this as a relaunch
        // rather than a fresh start.
        setIntent(intent)

        isAppJustStarted = false
    }

    override fun getDrawerItemMenu() = ItemMenu.HOME

    override fun getLayoutId(): Int {
        return R.layout.activity_home
    }

    class HomeViewAdapter(
        val context: Context,
        fragmentManager: FragmentManager,
        pages: List<DakarCategory>
    ) : FragmentPagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        /**
         * When not live, only the first category becomes a page. For example, three categories
         * give a single page, and an empty list stays empty.
         */
        private val categories = if (!DakarApi.initConfig.isLive) {
            pages.take(1)
        } else {
            pages
        }
        /**
         * Maps positions to fragments. Entries are added in instantiateItem and removed in
         * destroyItem, so it holds only the attached pages.
         */
        private val fragmentsMap = HashMap<Int, HomeLiveFragment>()

        /**
         * FragmentPagerAdapter calls this only when the FragmentManager has no fragment for the
         * position. That is why fragments are recorded in instantiateItem instead, which also
         * covers restored ones.
         */
        override fun getItem(position: Int) = HomeLiveFragment.newInstance(categories[position])

        override fun getCount() = categories.size

        override fun getPageTitle(position: Int): CharSequence {
            return context.getString(
                categories[position].labelId
            )
        }

        fun getFragmentByPosition(index: Int): HomeLiveFragment? {
            return fragmentsMap[index]
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val fragment =
                super.instantiateItem(container, position) as HomeLiveFragment
            fragmentsMap[position] = fragment
            return fragment
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            super.destroyItem(container, position, `object`)
            fragmentsMap.remove(position)
        }
    }

    companion object {

        @JvmStatic
        fun getLaunchIntent(context: Context): Intent {
            return Intent(context, HomeActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        }
    }
}
