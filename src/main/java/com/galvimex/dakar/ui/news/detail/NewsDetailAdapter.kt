/*
 * Renders one news article as a vertical list of rows: title, optional subtitle, ad banner, body,
 * then links to the previous and next article. setNews rebuilds the row types in display order and
 * stores the article and its neighbours. getItemViewType reads that list by position,
 * getLayoutResId maps each type to a layout, and onBind fills each row from news, prev or next.
 * getItemCount reports zero until setNews has set an article.
 */
package com.galvimex.dakar.ui.news.detail

import android.view.View
import androidx.annotation.LayoutRes
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.doubleclick.PublisherAdRequest
import com.google.android.gms.ads.doubleclick.PublisherAdView
import com.galvimex.dakar.R
import com.galvimex.dakar.api.DakarApi
import com.galvimex.dakar.base.adapter.BaseBindingAdapter
import com.galvimex.dakar.base.adapter.BindableViewHolder
import com.galvimex.dakar.databinding.ListItemNewsDetailBannerBinding
import com.galvimex.dakar.databinding.ListItemNewsDetailContentBinding
import com.galvimex.dakar.databinding.ListItemNewsDetailOtherBinding
import com.galvimex.dakar.databinding.ListItemNewsDetailSubtitleBinding
import com.galvimex.dakar.databinding.ListItemNewsDetailTitleBinding
import com.galvimex.dakar.model.news.News
import com.galvimex.dakar.util.AppUtils
import com.galvimex.dakar.util.ImageUtils
import com.galvimex.dakar.util.share.AdUtils
import java.text.SimpleDateFormat
import java.util.Locale

class NewsDetailAdapter : BaseBindingAdapter()  {
    /**
     * Row view types in display order; row n is drawn as types[n].
     */
    private val types = mutableListOf<Int>()
    var news: News? = null
        private set
    var prev: News? = null
        private set
    var next: News? = null
        private set

    /**
     * Only row 0 is refreshed because that is the title row, which holds the category header.
     */
    var displayNewsCategory = true
        set(value) {
            field = value
            notifyItemChanged(0)
        }

    /**
     * Example: an article with no short content and only a next neighbour gives [TITLE, AD,
     * CONTENT, RELATED_NEWS_TITLE, NEXT_NEWS], five rows.
     */
    fun setNews(news: News, prev: News?, next: News?) {
        types.clear()
        types.add(TYPE_TITLE)
        if (!news.shortContent.isNullOrEmpty()) types.add(TYPE_SUBTITLE)
        types.add(TYPE_AD)
        types.add(TYPE_CONTENT)

        this.news = news

        // The related heading is added only when at least one neighbour exists, and it sits before
        // both neighbour rows.
        if (prev != null || next != null) types.add(TYPE_RELATED_NEWS_TITLE)
        if (prev != null) types.add(TYPE_PREV_NEWS)
        this.prev = prev
        if (next != null) types.add(TYPE_NEXT_NEWS)
        this.next = next
        // A full refresh is used because both the row count and the row order can change.
        notifyDataSetChanged()
    }

    override fun getItemViewType(position: Int) = types[position]

    @LayoutRes
    override fun getLayoutResId(viewType: Int) = when (viewType) {
        TYPE_TITLE -> R.layout.list_item_news_detail_title
        TYPE_SUBTITLE -> R.layout.list_item_news_detail_subtitle
        TYPE_CONTENT -> R.layout.list_item_news_detail_content
        TYPE_NEXT_NEWS, TYPE_PREV_NEWS -> R.layout.list_item_news_detail_other
        TYPE_RELATED_NEWS_TITLE -> R.layout.list_item_news_detail_related_title
        TYPE_AD -> R.layout.list_item_news_detail_banner
        else -> throw IllegalArgumentException("Unknown type $viewType")
    }

    override fun onBind(holder: BindableViewHolder<*>, position: Int) {
        // Arabic uses a colon between hours and minutes, and other locales use a literal h, as in
        // 14h05; both put two spaces between the date and the time.
        val dateFormat = if (AppUtils.locale == "ar") "dd MMM  HH':'mm" else "dd MMM  HH'h'mm"
        when (holder.itemViewType) {
            TYPE_TITLE -> {
                (holder.bindings as ListItemNewsDetailTitleBinding).apply {
                    title.text = news?.title
                    category.setText(if (news?.isInterview == true) R.string.tab_interview else R.string.tab_news)
                    // INVISIBLE keeps the header's space, so the title does not shift when the
                    // category is hidden.
                    headerViews.visibility = if (displayNewsCategory) View.VISIBLE else View.INVISIBLE

                    btnShare.setOnClickListener {
                        news?.let { onShareClickListener?.invoke(it) }
                    }
                }
            }
            TYPE_SUBTITLE -> {
                (holder.bindings as ListItemNewsDetailSubtitleBinding).text.text = news?.shortContent
            }
            TYPE_CONTENT -> {
                (holder.bindings as ListItemNewsDetailContentBinding).let {
                    it.text.text = news?.content
                    it.date.text = SimpleDateFormat(dateFormat, Locale.getDefault()).format(news?.date)
                }
            }
            TYPE_PREV_NEWS -> with(holder.bindings as ListItemNewsDetailOtherBinding) {
                // The non-null assertion relies on setNews adding TYPE_PREV_NEWS only when prev is
                // non-null.
                val item = prev!!
                title.text = item.title
                date.text = SimpleDateFormat(dateFormat, Locale.getDefault()).format(item.date)

                ImageUtils.loadCenterCropPlaceholder(image, item.newsImage, R.drawable.bg_news_place_holder)
            }
            TYPE_NEXT_NEWS -> with(holder.bindings as ListItemNewsDetailOtherBinding) {
                // Safe for the same reason: TYPE_NEXT_NEWS is added only when next is non-null.
                val item = next!!
                title.text = item.title
                date.text = SimpleDateFormat(dateFormat, Locale.getDefault()).format(item.date)

                ImageUtils.loadCenterCropPlaceholder(image, item.newsImage, R.drawable.bg_news_place_holder)
            }
            TYPE_RELATED_NEWS_TITLE -> {
                // do nothing
            }
            TYPE_AD -> with (holder.bindings as ListItemNewsDetailBannerBinding) {
                // When the config has no banner ad tag, no ad view is created for this row.
                DakarApi.initConfig.dfpSettings?.adUnits?.bannersNews?.adTag?.let {
                    val adView = PublisherAdView(holder.context).apply {
                        setAdSizes(AdUtils.AD_SIZE)
                        adUnitId = it
                        // The ad view stays hidden until onAdLoaded, so an empty slot takes no
                        // space; a failed load hides it again.
                        visibility = View.GONE
                    }

                    // A recycled holder may still contain an earlier ad view. It is destroyed and
                    // cleared, so there is one ad per container.
                    (0 until adContainer.childCount).forEach { (adContainer.getChildAt(it) as? PublisherAdView)?.destroy() }
                    adContainer.removeAllViews()
                    adView.adListener = object : AdListener() {
                        override fun onAdLoaded() {
                            super.onAdLoaded()
                            adView.visibility = View.VISIBLE
                        }

                        override fun onAdFailedToLoad(errorCode: Int) {
                            super.onAdFailedToLoad(errorCode)
                            adView.visibility = View.GONE
                        }
                    }
                    adContainer.addView(adView)
                    // The listener is set and the view attached before loadAd, so the load result
                    // reaches the listener.
                    adView.loadAd(PublisherAdRequest.Builder().build())
                }
            }
        }
    }

    override fun getItemCount() = if (news != null) types.size else 0

    companion object {
        /**
         * These ids are only compared with each other; each maps to one layout in getLayoutResId,
         * and the previous and next types share one layout.
         */
        const val TYPE_TITLE = 1
        const val TYPE_SUBTITLE = 2
        const val TYPE_CONTENT = 3
        const val TYPE_PREV_NEWS = 4
        const val TYPE_NEXT_NEWS = 5
        const val TYPE_RELATED_NEWS_TITLE = 6
        const val TYPE_AD = 7
    }
}
