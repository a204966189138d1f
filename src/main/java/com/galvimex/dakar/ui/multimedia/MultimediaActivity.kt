/*
 * Two-tab pager screen for videos and photos that reports each shown tab to XitiTracker. The
 * launch intent carries the starting tab index. onCreate reads that index, reports it once and
 * selects it without animation. A page-change listener then reports every later tab switch, and
 * the nested adapter maps index 0 to the video list and 1 to the photo list.
 */
package com.galvimex.dakar.ui.multimedia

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
import com.galvimex.dakar.ui.multimedia.photo.PhotoListFragment
import com.galvimex.dakar.ui.multimedia.video.VideoListFragment
import com.galvimex.dakar.util.XitiTracker

class MultimediaActivity : BasePagerDrawerActivity() {
    override fun getDrawerItemMenu() = ItemMenu.PHOTO_VIDEO

    override fun createPagerAdapter(): MultiMediaAdapter {
        return MultiMediaAdapter(this, supportFragmentManager)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra falls back to the video tab; for example, getLaunchIntent(context, 1)
        // starts on photos and sends TAG_PHOTOS.
        val currentPos = intent.getIntExtra(EXTRA_POSITION, MultiMediaAdapter.POSITION_VIDEO)
        sendAnalytics(currentPos)
        viewPager.setCurrentItem(currentPos, false)
        // The listener is attached after the initial setCurrentItem, so the starting page is
        // reported only by the explicit call above and not a second time.
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                sendAnalytics(position)
            }
        })
    }

    /**
     * Indices other than the two tab positions send no hit.
     */
    fun sendAnalytics(position: Int) {
        when (position) {
            MultiMediaAdapter.POSITION_VIDEO -> XitiTracker.hitPage(XitiTracker.TAG_VIDEOS)
            MultiMediaAdapter.POSITION_PHOTO -> XitiTracker.hitPage(XitiTracker.TAG_PHOTOS)
        }
    }

    class MultiMediaAdapter(context: Context, fm: FragmentManager) : FragmentPagerAdapter(fm) {
        /**
         * This keeps the application context, so the adapter holds no reference to the activity
         * when it resolves tab titles.
         */
        private val appContext: Context = context.applicationContext

        override fun getItem(position: Int): BaseDakarFragment {
            // Only 0 and 1 are requested while COUNT is 2; any other index yields an
            // EmptyFragment.
            return when (position) {
                POSITION_VIDEO -> VideoListFragment.newInstance()
                POSITION_PHOTO -> PhotoListFragment.newInstance()
                else -> EmptyFragment.newInstance()
            }
        }

        override fun getPageTitle(position: Int): String? {
            return when (position) {
                POSITION_VIDEO -> appContext.getString(R.string.tab_videos)
                POSITION_PHOTO -> appContext.getString(R.string.tab_photos)
                else -> null
            }
        }

        override fun getCount() = COUNT

        companion object {
            const val COUNT = 2
            const val POSITION_VIDEO = 0
            const val POSITION_PHOTO = 1
        }
    }

    companion object {
        const val EXTRA_POSITION = "extra_position"

        @JvmStatic
        fun getLaunchIntent(context: Context) = getLaunchIntent(context, MultiMediaAdapter.POSITION_VIDEO)

        @JvmStatic
        fun getLaunchIntent(context: Context, page: Int): Intent {
            return Intent(context, MultimediaActivity::class.java).putExtra(EXTRA_POSITION, page)
        }
    }
}
