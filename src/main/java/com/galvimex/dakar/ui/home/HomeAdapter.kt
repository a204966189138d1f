/*
 * Feeds a home list with a mix of countdown, media, news and ad items, choosing each row's view
 * type from the item's runtime class. getItemViewType picks the type and getLayoutResId maps it to
 * a layout. onCreateViewHolder builds a banner and requests an ad for ad rows, and onBind fills
 * the countdown, news and media rows. addData appends pages of items into innerData, slips AdItem
 * entries in between them, then announces the inserted range. A news share click reads the row
 * position stored in the button's tag and passes the item on when it is Shareable.
 */
package com.galvimex.dakar.ui.home

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.doubleclick.PublisherAdView
import com.galvimex.dakar.R
import com.galvimex.dakar.api.DakarApi
import com.galvimex.dakar.base.adapter.BindableViewHolder
import com.galvimex.dakar.base.pagination.BaseBindingLoaderTypedAdapter
import com.galvimex.dakar.databinding.ListItemAdBinding
import com.galvimex.dakar.databinding.ListItemHomeCounterBinding
import com.galvimex.dakar.databinding.ListItemNewsBinding
import com.galvimex.dakar.databinding.ListItemVideoBinding
import com.galvimex.dakar.model.AdItem
import com.galvimex.dakar.model.home.HomeMediaItem
import com.galvimex.dakar.model.init.Countdown
import com.galvimex.dakar.model.news.News
import com.galvimex.dakar.util.AppUtils
import com.galvimex.dakar.util.ImageUtils
import com.galvimex.dakar.util.PreferenceUtils
import com.galvimex.dakar.util.share.AdUtils
import com.galvimex.dakar.util.share.Shareable
import java.text.SimpleDateFormat
import java.util.Locale

class HomeAdapter : BaseBindingLoaderTypedAdapter<Any>() {

    /**
     * Holds the page number last given to addData(currentPage, news), and stays -1 until a page is
     * added.
     */
    var lastNewsPage = -1

    /**
     * addData compares each batch's size against this to set isLoading.
     */
    override val countPerPage: Int
        get() = 20

    /**
     * An item that is none of the four handled classes throws, so only these classes may sit in
     * data. An ad at position 7 gets type 1007, so each ad row gets its own holder.
     */
    override fun getItemViewType(position: Int): Int {
        val item = getItem(position)
        return when (item) {
            is Countdown -> TYPE_COUNTDOWN
            is HomeMediaItem -> TYPE_HOME_MEDIA
            is News -> TYPE_NEWS
            // Each ad gets a distinct view type, offset from TYPE_AD by its position
            is AdItem -> TYPE_AD + position
            else -> throw IllegalArgumentException("Unknown type for: $item , position: $position")
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BindableViewHolder<*> {
        val holder = super.onCreateViewHolder(parent, viewType)
        // Any type at or above TYPE_AD is an ad row. The banner is built here, once per new
        // holder, and not in onBind, so a loaded ad stays with its holder when the row is rebound.
        if (viewType >= TYPE_AD) {
            val initConfig = PreferenceUtils.initConfig
            // The ad unit comes from the stored init config's news banner tag.
            val adTag = initConfig?.dfpSettings?.adUnits?.bannersNews?.adTag
            val binding = holder.bindings as ListItemAdBinding
            val adView = PublisherAdView(binding.root.context)
            adView.setAdSizes(AdUtils.AD_SIZE)
            adView.adUnitId = adTag
            binding.adContainer.addView(adView)
            // The container is shown on a successful load and hidden on failure, so a failed ad
            // leaves no empty gap in the list.
            adView.adListener = object : AdListener() {
                override fun onAdLoaded() {
                    super.onAdLoaded()
                    binding.adContainer.visibility = View.VISIBLE
                }

                override fun onAdFailedToLoad(i: Int) {
                    super.onAdFailedToLoad(i)
                    binding.adContainer.visibility = View.GONE
                }
            }
            AdUtils.loadAdRequest(adView)
        }
        return holder
    }

    /**
     * Both TYPE_AD and any other unlisted value, such as 1007, map to the ad layout, which covers
     * every ad type made in getItemViewType.
     */
    override fun getLayoutResId(viewType: Int): Int = when (viewType) {
        TYPE_COUNTDOWN -> R.layout.list_item_home_counter
        TYPE_HOME_MEDIA -> R.layout.list_item_video
        TYPE_NEWS -> R.layout.list_item_news
        TYPE_AD -> R.layout.list_item_ad
        else -> R.layout.list_item_ad
    }

    override fun onBind(viewHolder: BindableViewHolder<*>, position: Int) {
        when (viewHolder.itemViewType) {
            TYPE_COUNTDOWN -> {
                val homeCountDown = (viewHolder.bindings as ListItemHomeCounterBinding).homeCountDown
                with(homeCountDown.settings) {
                    javaScriptEnabled = true
                }
                homeCountDown.isClickable = false
                homeCountDown.isFocusable = false

                homeCountDown.setBackgroundColor(Color.parseColor("#C4390E"))
                // Empty HTML is loaded when the countdown or its iframe is null.
                val countDown = DakarApi.initConfig.countdown
                homeCountDown.loadDataWithBaseURL(
                        "https://google.com",
                        countDown?.iframe ?: "",
                        "text/html",
                        "UTF-8",
                        null)
            }
            TYPE_NEWS -> {
                // The two patterns differ only in the hour and minute separator. Arabic uses a
                // colon, and other locales use a literal h, giving for example "05 Jan  14h30"
                // under an English default locale.
                val pattern = if (AppUtils.locale == "ar") "dd MMM  HH':'mm" else "dd MMM  HH'h'mm"
                with(viewHolder.bindings as ListItemNewsBinding) {
                    val news = data[position] as News
                    title.text = news.title
                    description.text = news.content
                    date.text = SimpleDateFormat(pattern, Locale.getDefault()).format(news.date)
                    // The stage label appears only for newsType "1". A null stage id is treated as
                    // empty, which yields a blank label.
                    if (news.newsType == "1") {
                        stage.visibility = View.VISIBLE
                        stage.text = getStageNumber(viewHolder.context, news.fkStageId ?: "")
                    } else {
                        stage.visibility = View.GONE
                    }
                    // onClickListener reads this position back to find the item to share.
                    btnShare.tag = position
                    btnShare.setOnClickListener(onClickListener)
                    ImageUtils.loadCenterCropPlaceholder(thumbnail, news.newsImage, R.drawable.bg_news_place_holder)
                    val params = root.layoutParams as RecyclerView.LayoutParams
                    // Rows without an image use the shorter height dimension.
                    params.height = if (news.newsImage.isNullOrEmpty()) {
                        viewHolder.context.resources.getDimensionPixelOffset(R.dimen.news_height_without_background)
                    } else {
                        viewHolder.context.resources.getDimensionPixelOffset(R.dimen.news_height)
                    }
                    root.layoutParams = params
                }
            }
            TYPE_HOME_MEDIA -> {
                with(viewHolder.bindings as ListItemVideoBinding) {
                    val media = getItem(position) as HomeMediaItem
                    btnPlay.visibility = if (media.type == HomeMediaItem.Type.VIDEO) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
                    btnBookmarks.visibility = View.GONE
                    // The title shows the videos or photos string by media type. Share and
                    // bookmark buttons are always hidden for media rows.
                    title.setText(if (media.type == HomeMediaItem.Type.VIDEO) {
                        R.string.home_videos_title
                    } else {
                        R.string.tab_photos
                    })

                    ImageUtils.loadCenterCropPlaceholder(thumbnail, media.url, R.drawable.placeholder)
                    btnShare.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Drops the countdown, media and ad items, keeping only the news in their list order.
     */
    val newsList: List<News> get() = data.filterIsInstance<News>()

    fun addData(currentPage: Int, news: List<News>?) {
        lastNewsPage = currentPage
        addData(news)
    }

    override fun addData(data: List<Any>?) {
        if (data != null) {
            val initConfig = PreferenceUtils.initConfig
            val adTag = initConfig?.dfpSettings?.adUnits?.bannersNews?.adTag
            // A batch smaller than countPerPage, such as 12 items against 20, sets isLoading to
            // true.
            isLoading = data.size < countPerPage
            val start = innerData.size
            // With initialDataCount 0 and an ad tag set, an ad is appended once three items are
            // in, at index 3. The next ad lands at index 7, after three more items.
            data.forEach {
                innerData.add(it)
                // Every fourth slot after the initial items holds an ad, if an ad tag is configured
                if ((innerData.size - initialDataCount) % 4 == 3 && adTag != null) {
                    innerData.add(AdItem(adTag))
                }
            }
            // The range starts at the old size and covers both the added items and the ads
            // inserted among them.
            notifyItemRangeInserted(start, innerData.size - start)
        }
    }

    /**
     * Checks run in order, so an id containing R is a day off even if it also matches later cases.
     * For example, "0512" becomes the stage string followed by "05", and a one-character id gives
     * an empty label.
     */
    private fun getStageNumber(context: Context, stageId: String): String {
        return when {
            stageId.contains("R", true) -> context.getString(R.string.stage_day_off)
            stageId.contains("00P0", true) -> context.getString(R.string.stage_prologue)
            stageId == "0000" || stageId == "10000" -> ""
            stageId.length > 1 -> context.getString(R.string.stage) + " " + stageId.subSequence(0, 2)
            else -> ""
        }
    }

    /**
     * The share listener is invoked only when it is set and the tapped item is Shareable.
     */
    private val onClickListener = View.OnClickListener { view ->
        val position = view.tag as Int
        val item = data[position]
        if (onShareClickListener != null && item is Shareable) {
            onShareClickListener?.invoke(item)
        }
    }

    companion object {
        const val TYPE_COUNTDOWN = 1
        const val TYPE_HOME_MEDIA = 2
        const val TYPE_NEWS = 3
        /**
         * The high base keeps every ad type, which is 1000 plus the position, above the three
         * other type constants.
         */
        const val TYPE_AD = 1000
    }
}
