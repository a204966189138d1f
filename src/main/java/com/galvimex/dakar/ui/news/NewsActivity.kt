/*
 * Shows news in a pager with two tabs, a news list and an interview list, inside the drawer screen
 * that BasePagerDrawerActivity provides. The activity supplies NewsTabsAdapter as the pager
 * adapter. It records a tracking hit for the news page when it is created, then another hit each
 * time a tab is selected. The adapter's position constants tie the tab order to both the fragments
 * it builds and the tracking tags the listener sends.
 */
package com.galvimex.dakar.ui.news

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.galvimex.dakar.R
import com.galvimex.dakar.base.BaseDakarFragment
import com.galvimex.dakar.base.BasePagerDrawerActivity
import com.galvimex.dakar.base.EmptyFragment
import com.galvimex.dakar.ui.menu.ItemMenu
import com.galvimex.dakar.util.XitiTracker

class NewsActivity : BasePagerDrawerActivity() {

    override fun createPagerAdapter() = NewsTabsAdapter(this, supportFragmentManager)
    override fun getDrawerItemMenu(): ItemMenu = ItemMenu.NEWS

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Counts the tab shown at start, since the page change listener below reports only later
        // tab switches.
        XitiTracker.hitPage(XitiTracker.TAG_NEWS)

        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                when (position) {
                    NewsTabsAdapter.POSITION_NEWS -> XitiTracker.hitPage(XitiTracker.TAG_NEWS)
                    NewsTabsAdapter.POSITION_INTERVIEW -> XitiTracker.hitPage(XitiTracker.TAG_INTERVIEWS)
                }
            }
        })
    }

    class NewsTabsAdapter(context: Context,
                          fm: FragmentManager) : FragmentPagerAdapter(fm) {

        /**
         * Keeps the application context rather than the activity, so tab titles can be resolved
         * without holding on to the activity.
         */
        private val appContext = context.applicationContext

        companion object {
            const val POSITION_NEWS = 0
            const val POSITION_INTERVIEW = 1
            /**
             * Must match the positions that getItem and getPageTitle handle; any larger count
             * would show EmptyFragment with no title.
             */
            const val COUNT = 2
        }

        override fun getItem(position: Int): BaseDakarFragment {
            return when (position) {
                POSITION_NEWS -> NewsListFragment.newInstance(NewsListFragment.Type.NEWS)
                POSITION_INTERVIEW -> NewsListFragment.newInstance(NewsListFragment.Type.INTERVIEW)
                else -> EmptyFragment.newInstance()
            }
        }

        override fun getPageTitle(position: Int): String? = when (position) {
            POSITION_NEWS -> appContext.getString(R.string.tab_news)
            POSITION_INTERVIEW -> appContext.getString(R.string.tab_interview)
            else -> null
        }

        override fun getCount() = COUNT
    }

    companion object {
        fun getLaunchIntent(context: Context) = Intent(context, NewsActivity::class.java)
    }
}
