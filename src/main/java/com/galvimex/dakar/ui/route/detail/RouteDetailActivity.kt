/*
 * Hosts a swipeable set of route-detail pages, one for each entry of AppUtils.categories, under a
 * toolbar and a styled tab strip. The launch intent carries a route id and a category ordinal. The
 * pager opens on that category, and only that page receives the route id. Pages write the stage
 * they show into routeNum and read it back when they become visible. The activity is therefore the
 * shared store that keeps the same stage selected across category tabs.
 */
package com.galvimex.dakar.ui.route.detail

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager

import com.astuetz.TabPointsLayout
import com.galvimex.dakar.R
import com.galvimex.dakar.base.BaseActivity
import com.galvimex.dakar.model.pilot.DakarCategory
import com.galvimex.dakar.ui.menu.ItemMenu
import com.galvimex.dakar.util.AppUtils

import io.github.inflationx.calligraphy3.TypefaceUtils

class RouteDetailActivity : BaseActivity() {
    val toolbar: Toolbar by lazy { findViewById<Toolbar>(R.id.toolbar) }
    private val viewPager: ViewPager by lazy { findViewById<ViewPager>(R.id.view_pager) }

    /**
     * Stage number last shown by a visible page, or null until a page shows one;
     * RouteDetailContainerFragment both writes and reads it.
     */
    var routeNum: Int? = null

    private lateinit var routeId: String

    override fun getBaseLayoutId(): Int = R.layout.activity_base_up

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing extra becomes an empty id so the lateinit field is always set before the
        // adapter is built.
        routeId = intent.getStringExtra(EXTRA_ROUTE) ?: ""

        toolbar.apply {
            setNavigationIcon(R.drawable.arrow_back)
            setNavigationOnClickListener { onBackPressed() }
            setTitle(ItemMenu.ROUTE.text)
        }

        // The category travels as an ordinal (see getLaunchIntent) and is rebuilt here; an ordinal
        // outside the enum's range throws.
        val categoryType: DakarCategory = DakarCategory.values()[intent.getIntExtra(EXTRA_CATEGORY, 0)]

        viewPager.adapter = RoutePagerAdapter(applicationContext, supportFragmentManager, AppUtils.categories, routeId, categoryType)

        val tabPointsLayout = findViewById<TabPointsLayout>(R.id.tab_points_layout)
        val tabsContainer = tabPointsLayout.getChildAt(0) as LinearLayout
        val boldFont = TypefaceUtils.load(assets, resources.getString(R.string.font_path_bold))
        val regularFont = TypefaceUtils.load(assets, resources.getString(R.string.font_path_regular))
        tabPointsLayout.setTypeface(regularFont, boldFont)
        tabPointsLayout.setViewPager(viewPager)
        val currentIndex = AppUtils.categories.indexOf(categoryType)
        // Opens on the launched category without a scroll animation.
        viewPager.setCurrentItem(currentIndex, false)

        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                setCurrentCategory(AppUtils.categories[position])
            }
        })
        // Spread the tabs evenly across the strip
        val count = tabsContainer.childCount
        // Runs after setViewPager, which creates the tab views from the adapter titles; before
        // that call there would be no children to adjust.
        for (i in 0 until count) {
            val child = tabsContainer.getChildAt(i) as TextView
            val lp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 1f)
            child.layoutParams = lp
        }
    }

    /**
     * Builds one RouteDetailContainerFragment per category. BEHAVIOR_SET_USER_VISIBLE_HINT makes
     * each page receive setUserVisibleHint calls, which the fragment uses to resync its stage when
     * it is swiped to.
     */
    class RoutePagerAdapter(private val appContext: Context,
                            fm: FragmentManager,
                            private val categories: List<DakarCategory>,
                            private val routeId: String?,
                            private val startCategory: DakarCategory) :
            FragmentStatePagerAdapter(fm, BEHAVIOR_SET_USER_VISIBLE_HINT) {

        /**
         * Only the page for the launched category gets the route id; the others get null and
         * choose their stage from the activity's routeNum or fall back to the first entry.
         */
        override fun getItem(position: Int): Fragment = RouteDetailContainerFragment.newInstance(categories[position], if (categories[position] == startCategory) routeId else null)

        override fun getCount(): Int = categories.size

        override fun getPageTitle(position: Int) = appContext.getString(categories[position].labelId)

        /**
         * POSITION_NONE makes the pager drop and recreate every page whenever notifyDataSetChanged
         * is called.
         */
        override fun getItemPosition(`object`: Any): Int = POSITION_NONE

    }

    companion object {
        const val EXTRA_ROUTE = "extra_route"
        const val EXTRA_CATEGORY = "extra_category"

        /**
         * Pairs with onCreate: the category is sent as its ordinal, so both ends depend on the
         * same enum order.
         */
        fun getLaunchIntent(context: Context, routeId: String, category: DakarCategory): Intent {
            return Intent(context, RouteDetailActivity::class.java)
                    .putExtra(EXTRA_ROUTE, routeId)
                    .putExtra(EXTRA_CATEGORY, category.ordinal)
        }
    }
}
