/*
 * Shows one page per pilot category in a view pager hosted by the drawer base activity, with the
 * adapter built from AppUtils.categories. On creation it reports the first category to
 * XitiTracker.hitPilots. Each later page selection reports that page's category and passes it to
 * setCurrentCategory. The adapter and the listener both index the same list by pager position, so
 * the list must keep its order and size while the activity lives.
 */
package com.galvimex.dakar.ui.pilot

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.galvimex.dakar.base.BasePagerDrawerActivity
import com.galvimex.dakar.model.pilot.DakarCategory
import com.galvimex.dakar.model.pilot.PilotFragment
import com.galvimex.dakar.ui.menu.ItemMenu
import com.galvimex.dakar.util.AppUtils
import com.galvimex.dakar.util.XitiTracker

class PilotActivity : BasePagerDrawerActivity() {

    override fun getDrawerItemMenu() = ItemMenu.PILOTS

    override fun createPagerAdapter(): PilotsPagerAdapter = PilotsPagerAdapter(
            applicationContext, supportFragmentManager, AppUtils.categories
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Page 0 is shown first, and the listener below is added after that, so the initial
        // category is reported here; categories must not be empty or this indexing throws.
        XitiTracker.hitPilots(AppUtils.categories[0])
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                XitiTracker.hitPilots(AppUtils.categories[position])
                setCurrentCategory(AppUtils.categories[position])
            }
        })
    }

    /**
     * Hold pages
     */
    class PilotsPagerAdapter(
            context: Context,
            fm: FragmentManager,
            private val categories: List<DakarCategory>
    ) : FragmentPagerAdapter(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        /**
         * Page titles are resolved from string resource ids through this context, not through an
         * activity.
         */
        private val appContext: Context = context.applicationContext

        override fun getCount(): Int = categories.size

        override fun getItem(position: Int): PilotFragment = PilotFragment.newInstance(categories[position])

        override fun getPageTitle(position: Int): String = appContext.getString(categories[position].labelId)
    }

    companion object {

        fun getLaunchIntent(context: Context): Intent {
            return Intent(context, PilotActivity::class.java)
        }
    }
}
