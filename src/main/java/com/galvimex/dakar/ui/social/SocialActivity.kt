/*
 * Hosts a two-tab pager of social feeds, Twitter at position 0 and Facebook at position 1, on top
 * of the drawer activity base. The base asks createPagerAdapter for its pages, and the nested
 * adapter builds one SocialFragment per tab with the matching feed type. onCreate reports a page
 * view for the first tab and then one for each later tab selection, so the adapter's position
 * constants are shared with the tracking listener.
 */
package com.galvimex.dakar.ui.social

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

class SocialActivity : BasePagerDrawerActivity() {

    /**
     * Fragments are built only on demand through getItem. COUNT limits positions to 0 and 1, so
     * the EmptyFragment and null-title branches are reached only for a position outside that
     * range.
     */
    class SocialPagerAdapter(context: Context, fragmentManager: FragmentManager) :
            FragmentPagerAdapter(fragmentManager) {

        companion object {
            const val POSITION_TWITTER = 0
            const val POSITION_FACEBOOK = 1

            const val COUNT = 2
        }

        /**
         * Tab titles are read through the application context rather than the activity passed in.
         */
        private val appContext = context.applicationContext

        override fun getItem(position: Int): BaseDakarFragment = when (position) {
            POSITION_TWITTER ->
                SocialFragment.newInstance(SocialFragment.Type.TWITTER)
            POSITION_FACEBOOK ->
                SocialFragment.newInstance(SocialFragment.Type.FACEBOOK)
            else -> EmptyFragment.newInstance()
        }

        override fun getPageTitle(position: Int) = when (position) {
            POSITION_TWITTER ->
                appContext.getString(R.string.tab_twitter)
            POSITION_FACEBOOK ->
                appContext.getString(R.string.tab_facebook)
            else -> null
        }

        override fun getCount() = COUNT
    }

    companion object {

        fun getLaunchIntent(context: Context) =
                Intent(context, SocialActivity::class.java)
    }

    override fun createPagerAdapter(): SocialPagerAdapter =
            SocialPagerAdapter(this, supportFragmentManager)

    override fun getDrawerItemMenu(): ItemMenu = ItemMenu.SOCIAL_HUB

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The pager opens on position 0 and onPageSelected does not fire for that initial page, so
        // the first tab's hit is sent here; the listener covers only later selections.
        XitiTracker.hitPage("2019::Social::Twitter")

        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                when (position) {
                    SocialPagerAdapter.POSITION_TWITTER -> {
                        XitiTracker.hitPage("2019::Social::Twitter")
                    }
                    SocialPagerAdapter.POSITION_FACEBOOK -> {
                        XitiTracker.hitPage("2019::Social::Facebook")
                    }
                }
            }
        })
    }
}
