/*
 * Shows photos full screen in a swipeable pager, opening at the position given in the intent. It
 * can be launched either with Image objects or with plain URL strings. onCreate builds a URL
 * adapter when the URL extra exists and an Image adapter otherwise, and both create one
 * PhotoFragment per page. The share button shares whatever sits at the pager's current index. The
 * screen follows the device sensor orientation.
 */
package com.galvimex.dakar.ui.multimedia.photo

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.galvimex.dakar.R
import com.galvimex.dakar.base.BaseActivity
import com.galvimex.dakar.model.image.Image
import com.galvimex.dakar.util.share.MapShareable
import com.galvimex.dakar.util.share.ShareUtils

class PhotoDetailsActivity : BaseActivity() {

    companion object {
        const val EXTRA_PHOTOS = "extra_photos"
        const val EXTRA_URLS = "extra_urls"
        const val EXTRA_POSITION = "extra_position"

        /**
         * Intent extras need an ArrayList, so the list is copied into one.
         */
        fun getLaunchIntent(context: Context, photos: List<Image>, position: Int): Intent =
                Intent(context, PhotoDetailsActivity::class.java)
                        .putExtra(EXTRA_POSITION, position)
                        .putParcelableArrayListExtra(EXTRA_PHOTOS, ArrayList(photos))

        /**
         * Wraps a single URL as a one-item list opened at index 0.
         */
        fun getLaunchIntent(context: Context, url: String): Intent = getLaunchIntentUrl(context, listOf(url), 0)

        fun getLaunchIntentUrl(context: Context, urls: List<String>, position: Int) =
                Intent(context, PhotoDetailsActivity::class.java)
                        .putExtra(EXTRA_POSITION, position)
                        .putStringArrayListExtra(EXTRA_URLS, ArrayList(urls))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        findViewById<View>(R.id.btn_close).setOnClickListener {
            onBackPressed()
        }

        val images: List<Image>? = intent.getParcelableArrayListExtra(EXTRA_PHOTOS)
        val urls: List<String>? = intent.getStringArrayListExtra(EXTRA_URLS)

        val viewPager = findViewById<ViewPager>(R.id.view_pager)
        // URLs take precedence over images. When neither extra is present, images!! throws a
        // NullPointerException, so every launch must be built through one of the companion
        // builders.
        val adapter: PagerAdapter = urls?.run { UrlPagerAdapter(supportFragmentManager, this) }
                ?: PhotoPagerAdapter(supportFragmentManager, images!!)

        viewPager.adapter = adapter

        findViewById<View>(R.id.btn_share).setOnClickListener {
            // getOrNull makes sharing do nothing when the current index is outside the list. A URL
            // is wrapped in MapShareable before it is shared.
            if (images != null) {
                images.getOrNull(viewPager.currentItem)?.let {
                    ShareUtils.shareItem(it, supportFragmentManager, true)
                }
            } else {
                urls?.getOrNull(viewPager.currentItem)?.let {
                    ShareUtils.shareItem(MapShareable(it), supportFragmentManager, true)
                }
            }
        }

        // Jumps to the start position without a scroll animation; a missing extra opens the first
        // page.
        viewPager.setCurrentItem(intent.getIntExtra(EXTRA_POSITION, 0), false)
    }

    /**
     * FragmentPagerAdapter calls getItem only for pages whose fragment the FragmentManager does
     * not already hold.
     */
    class PhotoPagerAdapter(fm: FragmentManager, val images: List<Image>) : FragmentPagerAdapter(fm) {

        override fun getItem(position: Int): PhotoFragment = PhotoFragment.newInstance(images[position])

        override fun getCount(): Int = images.size
    }

    class UrlPagerAdapter(fm: FragmentManager, val urls: List<String>) : FragmentPagerAdapter(fm) {

        override fun getItem(position: Int): PhotoFragment = PhotoFragment.newInstance(urls[position])

        override fun getCount(): Int = urls.size
    }

    override fun requestScreenOrientation() {
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
    }

    override fun needTrackingButton(): Boolean = false

    override fun getBaseLayoutId(): Int = R.layout.activity_photo_details
}
