/*
 * Shows a swipeable pager of the news items passed in the launch intent, under a collapsing header
 * that shows the current item's image and an audio play button. Page changes, app bar scrolling
 * and play taps all drive that header. The page listener refills the header and drops the player,
 * and the offset listener swaps the logo and action buttons and notifies registered collapse
 * listeners. The play button creates one MediaPlayer for the current page on demand. Both
 * listeners are attached in onStart and detached in onStop, which also releases the player, so
 * audio stops once the activity is hidden.
 */
package com.galvimex.dakar.ui.news.detail

import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.appbar.AppBarLayout
import com.galvimex.dakar.R
import com.galvimex.dakar.base.BaseActivity
import com.galvimex.dakar.model.news.News
import com.galvimex.dakar.util.ImageUtils
import com.galvimex.dakar.util.share.ShareUtils

class NewsDetailsActivity : BaseActivity(), NavigateNewsListener {

    val appBarLayout: AppBarLayout by lazy { findViewById<AppBarLayout>(R.id.appbar) }
    private val newsPhoto: ImageView by lazy { findViewById<ImageView>(R.id.news_photo) }
    private val viewPager: ViewPager by lazy { findViewById<ViewPager>(R.id.view_pager) }

    private val btnPlay: ImageView by lazy { findViewById<ImageView>(R.id.btn_play) }
    private val toolbarDakarLogo: View by lazy { findViewById<View>(R.id.toolbar_dakar_logo) }
    private val actionsContainer: View by lazy { findViewById<View>(R.id.actions_container) }
    private val btnShare: ImageView by lazy { findViewById<ImageView>(R.id.btn_share) }

    /**
     * Every offset change notifies each entry, and an entry stays until it is passed to
     * removeCollapseListener.
     */
    private val collapseListeners: MutableList<NewsCollapseListener> = mutableListOf()

    /**
     * Null until the first play tap and set back to null on every release; the play handler uses
     * this to choose between creating a player and toggling the existing one.
     */
    private var mediaPlayer: MediaPlayer? = null

    private val pageChangeListener = object : ViewPager.SimpleOnPageChangeListener() {
        override fun onPageSelected(position: Int) {
            // The audio belongs to the page left, so it stops and the next tap plays this page's.
            releasePlayer()
            changePlayerIcon()
            fillNewsHeader(currentNews)
            // Re-expands so the new page's image and play button are shown.
            appBarLayout.setExpanded(true, true)
        }
    }

    private val offsetChangeListener = AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
        // The header counts as expanded until the scaled offset has consumed the whole scroll range
        val isExpanded = appBarLayout.totalScrollRange + verticalOffset * 1.3 > 0

        if (isExpanded) {
            toolbarDakarLogo.visibility = View.GONE
            actionsContainer.visibility = View.VISIBLE
        } else {
            toolbarDakarLogo.visibility = View.VISIBLE
            actionsContainer.visibility = View.GONE
        }
        // Listeners get true when the header is collapsed, the inverse of isExpanded.
        collapseListeners.forEach { it.onCollapse(!isExpanded) }
    }

    override fun getBaseLayoutId(): Int {
        return R.layout.activity_news_details
    }

    override fun navigateToNews(news: News) {
        val adapter = viewPager.adapter as NewsPagerAdapter
        // The lookup uses News equality; a news item not in the list gives -1, and the navigation
        // is then ignored.
        val newsPosition = adapter.getNewsPosition(news)
        if (newsPosition >= 0) {
            viewPager.setCurrentItem(newsPosition, true)
        }
    }

    /**
     * Null when no adapter is set or the current index falls outside the list, so the share and
     * header code accept null.
     */
    private val currentNews: News?
        get() = (viewPager.adapter as? NewsPagerAdapter)?.getNews(viewPager.currentItem)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val toolbar = findViewById<Toolbar>(com.galvimex.anddakarworld.R.id.toolbar)
        toolbar.setNavigationIcon(R.drawable.arrow_back)
        toolbar.setNavigationOnClickListener { onBackPressed() }
        btnShare.setOnClickListener { currentNews?.let { ShareUtils.shareItem(it, supportFragmentManager, true) } }

        // Without the list extra, no adapter, header or play handler is set up.
        intent.getParcelableArrayListExtra<News>(EXTRA_NEWS)?.let { newsList ->
            viewPager.adapter = NewsPagerAdapter(supportFragmentManager, newsList)

            // Defaults to 0; it must index into the list, because newsList[position] below reads
            // that item directly.
            val position = intent.getIntExtra(EXTRA_POSITION, 0)
            viewPager.setCurrentItem(position, false)

            // The header is filled here because the page listener is attached only in onStart, so
            // this first setCurrentItem does not trigger it.
            fillNewsHeader(newsList[position])
            changePlayerIcon()
            btnPlay.setOnClickListener {
                // An existing player is paused or resumed; if there is none, a new one is prepared
                // for the current page.
                mediaPlayer?.let {
                    playPause(it)
                } ?: playAudio()
            }
        }
    }

    /**
     * A null player shows the play icon.
     */
    private fun changePlayerIcon() {
        if (mediaPlayer?.isPlaying == true) {
            btnPlay.setImageResource(R.drawable.ic_audio_pause)
        } else {
            btnPlay.setImageResource(R.drawable.ic_audio_play)
        }
    }

    private fun playPause(mediaPlayer: MediaPlayer) {
        if (mediaPlayer.isPlaying) mediaPlayer.pause() else mediaPlayer.start()
        changePlayerIcon()
    }

    /**
     * Preparation is asynchronous, so playback starts and the icon changes only in the prepared
     * callback. The completion callback resets the icon because isPlaying is false by then. If
     * setting the source or preparing throws, the player is released, so the next tap starts over.
     */
    private fun playAudio() {
        mediaPlayer = MediaPlayer()

        mediaPlayer?.setOnCompletionListener { _ ->
            changePlayerIcon()
        }

        mediaPlayer?.setOnPreparedListener { mp ->
            mp.start()
            changePlayerIcon()
        }
        try {
            mediaPlayer?.setDataSource(currentNews?.contentUrl)
            mediaPlayer?.prepareAsync()
        } catch (e: Exception) {
            releasePlayer()
        }
    }

    private fun releasePlayer() {
        mediaPlayer?.release()
        mediaPlayer = null
    }

    override fun onStart() {
        super.onStart()
        viewPager.addOnPageChangeListener(pageChangeListener)
        appBarLayout.addOnOffsetChangedListener(offsetChangeListener)
    }

    override fun onStop() {
        releasePlayer()
        changePlayerIcon()
        appBarLayout.removeOnOffsetChangedListener(offsetChangeListener)
        viewPager.removeOnPageChangeListener(pageChangeListener)
        super.onStop()
    }

    /**
     * Shows the logo when there is no image, including for a null news item; otherwise it loads
     * the photo center-cropped with a placeholder.
     */
    fun fillNewsHeader(news: News?) {
        if (news?.newsImage.isNullOrEmpty()) {
            findViewById<ImageView>(R.id.logo).visibility = View.VISIBLE
            newsPhoto.visibility = View.GONE
        } else {
            newsPhoto.visibility = View.VISIBLE
            findViewById<ImageView>(R.id.logo).visibility = View.GONE
            ImageUtils.loadCenterCropPlaceholder(newsPhoto, news?.newsImage, R.drawable.bg_news_place_holder)
        }

        // No play button without audio or when the audio is only the blank placeholder track
        val contentUrl = news?.contentUrl
        if (TextUtils.isEmpty(contentUrl) || contentUrl == "http://media.example/files/blanc.m4a") {
            btnPlay.visibility = View.GONE
        } else {
            btnPlay.visibility = View.VISIBLE
        }
    }

    class NewsPagerAdapter constructor(fm: FragmentManager, val newsList: List<News>) : FragmentPagerAdapter(fm) {

        /**
         * Each fragment receives its item and both neighbours; getNews returns null past either
         * end, so page 0 has no previous item.
         */
        override fun getItem(position: Int): NewsDetailFragment = NewsDetailFragment.newInstance(newsList[position], getNews(position - 1), getNews(position + 1))

        override fun getCount(): Int = newsList.size

        fun getNews(position: Int): News? = newsList.getOrNull(position)

        /**
         * Matches by News equality and returns -1 when the item is absent.
         */
        fun getNewsPosition(news: News): Int = newsList.indexOf(news)
    }

    fun addCollapseListener(collapseListener: NewsCollapseListener) {
        collapseListeners.add(collapseListener)
    }

    fun removeCollapseListener(collapseListener: NewsCollapseListener) {
        collapseListeners.remove(collapseListener)
    }

    companion object {

        const val EXTRA_NEWS = "extra_news"
        const val EXTRA_POSITION = "extra_position"

        /**
         * The list is copied into an ArrayList because putParcelableArrayListExtra accepts only
         * that type.
         */
        @JvmStatic
        fun getLaunchIntent(context: Context, news: List<News>, position: Int): Intent = Intent(context, NewsDetailsActivity::class.java)
                .putExtra(EXTRA_POSITION, position)
                .putParcelableArrayListExtra(EXTRA_NEWS, ArrayList(news))
    }
}
