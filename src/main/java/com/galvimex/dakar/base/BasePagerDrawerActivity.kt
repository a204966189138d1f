/*
 * Extends the drawer screen with a view pager whose pages come from the subclass's
 * createPagerAdapter, plus a tab strip above it. The pager layout is inflated by the base
 * onCreate, so the lazy views resolve only after super.onCreate. Tabs are shown only when there
 * are at least two pages. Their padding shrinks from three pages upward, and each tab is stretched
 * to share the strip's width.
 */
package com.galvimex.dakar.base

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import com.astuetz.TabPointsLayout
import com.galvimex.dakar.R
import com.galvimex.dakar.view.ViewPagerWithRtl
import io.github.inflationx.calligraphy3.TypefaceUtils

abstract class BasePagerDrawerActivity : BaseDrawerActivity() {

    /**
     * Lazy lookups must not be read before super.onCreate has inflated activity_pager_drawer into
     * the base container.
     */
    val viewPager: ViewPagerWithRtl by lazy { findViewById<ViewPagerWithRtl>(R.id.view_pager) }
    protected val tabPointsLayout: TabPointsLayout by lazy { findViewById<TabPointsLayout>(R.id.tab_points_layout) }

    override fun getLayoutId(): Int = R.layout.activity_pager_drawer

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The adapter is created here, after the views exist, and the tab setup below relies on
        // its count.
        viewPager.adapter = createPagerAdapter()

        // Loads bold and regular fonts from the asset paths stored in string resources; the strip
        // receives both to style its tabs.
        val typefaceBold = TypefaceUtils.load(assets, resources.getString(R.string.font_path_bold))
        val typefaceNormal =  TypefaceUtils.load(assets, resources.getString(R.string.font_path_regular))

        tabPointsLayout.setTypeface(typefaceNormal, typefaceBold)

        // Example: a single page hides the strip, two pages use the normal padding, and three or
        // more pages use the small padding.
        if (viewPager.adapter!!.count > 1) {
            if (viewPager.adapter!!.count > 2) {
                tabPointsLayout.setTabPaddingLeftRight(resources.getDimensionPixelSize(R.dimen.tab_padding_left_right_home_small))
            } else {
                tabPointsLayout.setTabPaddingLeftRight(resources.getDimensionPixelSize(R.dimen.tab_padding_left_right_home))
            }
            tabPointsLayout.setViewPager(viewPager)
            // Assumes the strip's first child is a LinearLayout of TextView tabs. A weight of 1
            // spreads the tabs across the full width.
            val llTab = tabPointsLayout.getChildAt(0) as LinearLayout
            for (i in 0 until llTab.childCount) {
                val tabView = llTab.getChildAt(i) as TextView
                tabView.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 1f)
            }
            tabPointsLayout.visibility = View.VISIBLE
        } else {
            tabPointsLayout.visibility = View.GONE
        }
    }

    abstract fun createPagerAdapter(): PagerAdapter

    override fun onDestroy() {
        super.onDestroy()
        // Detaches the page listeners registered on the pager, including any the tab strip added
        // through setViewPager.
        viewPager.clearOnPageChangeListeners()
    }
}
