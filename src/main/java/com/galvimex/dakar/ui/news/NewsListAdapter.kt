/*
 * Builds the paged news list, mixing news rows with banner ad rows. setInnerData replaces the list
 * and addData appends a page. Both insert an ad after every third item when an ad tag is
 * configured, and both set isLoading from whether the page was shorter than countPerPage. Each ad
 * row gets its own view type, so onCreateViewHolder builds and loads a separate ad view for each
 * ad slot. onBind fills only news rows and routes share clicks to onShareClickListener through the
 * row position stored in the button tag.
 */
package com.galvimex.dakar.ui.news

import android.content.Context
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.doubleclick.PublisherAdView
import com.galvimex.dakar.R
import com.galvimex.dakar.base.adapter.BindableViewHolder
import com.galvimex.dakar.base.pagination.BaseBindingLoaderTypedAdapter
import com.galvimex.dakar.databinding.ListItemAdBinding
import com.galvimex.dakar.databinding.ListItemNewsBinding
import com.galvimex.dakar.model.AdItem
import com.galvimex.dakar.model.TypedItem
import com.galvimex.dakar.model.news.News
import com.galvimex.dakar.util.AppUtils
import com.galvimex.dakar.util.ImageUtils
import com.galvimex.dakar.util.PreferenceUtils
import com.galvimex.dakar.util.share.AdUtils

import java.text.SimpleDateFormat
import java.util.Locale

class NewsListAdapter : BaseBindingLoaderTypedAdapter<TypedItem>() {

    override fun setInnerData(value: List<TypedItem>) {
        innerData.clear()

        val adTag = PreferenceUtils.initConfig?.dfpSettings?.adUnits?.bannersNews?.adTag
        for (item in value) {
            innerData.add(item)
            // The size includes ads already added. Items 1 to 3 bring the size to 3, so an ad
            // follows and the size becomes 4. Items 4 to 6 bring it to 7, so another ad follows.
            // The result is three news rows, then an ad, repeated.
            if (innerData.size % 4 == 3 && adTag != null) {
                innerData.add(TypedItem(TypedItem.TYPE_AD, AdItem(adTag)))
            }
        }

        isLoading = value.size < countPerPage
        notifyDataSetChanged()
    }

    override fun addData(items: List<TypedItem>?) {
        if (items != null) {
            isLoading = items.size < countPerPage
            val adTag = PreferenceUtils.initConfig?.dfpSettings?.adUnits?.bannersNews?.adTag
            val positionStart = innerData.size
            for (item in items) {
                innerData.add(item)
                // The rule carries on across pages, because the modulo uses the whole list size,
                // including earlier ads, rather than the position within this page.
                if (innerData.size % 4 == 3 && adTag != null) {
                    innerData.add(TypedItem(TypedItem.TYPE_AD, AdItem(adTag)))
                }
            }
            // Announces only the appended range, starting at the old size and counting any ads
            // added with this page.
            notifyItemRangeInserted(positionStart, innerData.size - positionStart)
        }
    }

    /**
     * Lists only the News entries, in list order, with ad rows dropped.
     */
    val news: List<News>
        get() = data.map { it.item }
                .filterIsInstance<News>()

    override val countPerPage: Int get() = 20

    // Ad view types start at 1000 (offset by position), so every type from 1000 up is an ad
    override fun getLayoutResId(viewType: Int) = when {
        viewType == TypedItem.TYPE_NEWS -> R.layout.list_item_news
        viewType >= TypedItem.TYPE_AD -> R.layout.list_item_ad
        else -> throw NotImplementedError()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BindableViewHolder<*> {
        val holder = super.onCreateViewHolder(parent, viewType)
        // The ad is created and requested once per holder here, not on each bind. Because each ad
        // position has its own view type, an ad holder is only reused for the same position.
        if (viewType >= TypedItem.TYPE_AD) {
            val adTag = PreferenceUtils.initConfig?.dfpSettings?.adUnits?.bannersNews?.adTag
            val binding = holder.bindings as ListItemAdBinding

            val adView = PublisherAdView(binding.root.context)
            adView.setAdSizes(AdUtils.AD_SIZE)
            adView.adUnitId = adTag
            binding.adContainer.addView(adView)
            adView.adListener = object : AdListener() {
                override fun onAdLoaded() {
                    super.onAdLoaded()
                    // The container becomes visible only after an ad arrives, and it is hidden
                    // again if loading fails.
                    binding.adContainer.visibility = View.VISIBLE
                }

                override fun onAdFailedToLoad(errorCode: Int) {
                    super.onAdFailedToLoad(errorCode)
                    binding.adContainer.visibility = View.GONE
                }
            }
            AdUtils.loadAdRequest(adView)
        }
        return holder
    }

    override fun onBind(holder: BindableViewHolder<*>, position: Int) {
        // Arabic separates hours and minutes with a colon; every other locale separates them with
        // a literal h.
        val pattern = if (AppUtils.locale == "ar") "dd MMM  HH':'mm" else "dd MMM  HH'h'mm"
        when (holder.itemViewType) {
            TypedItem.TYPE_NEWS -> {
                val binding = holder.bindings as ListItemNewsBinding
                val news = data[position].item as News

                binding.title.text = news.title
                binding.description.text = news.content
                binding.date.text = SimpleDateFormat(pattern, Locale.getDefault()).format(news.date)
                // Only news of type "1" carries a stage label. A missing stage id is passed as
                // empty text, which getStageNumber turns into an empty label.
                if (news.newsType == "1") {
                    binding.stage.visibility = View.VISIBLE
                    binding.stage.text = getStageNumber(holder.context, news.fkStageId ?: "")
                } else {
                    binding.stage.visibility = View.GONE
                }
                // The position is stored in the tag, so the single shared click listener can find
                // the item that was tapped.
                binding.btnShare.tag = position
                binding.btnShare.setOnClickListener(onClickListener)
                ImageUtils.loadCenterCropPlaceholder(binding.thumbnail, news.newsImage, R.drawable.bg_news_place_holder)

                val layoutParams = binding.root.layoutParams as RecyclerView.LayoutParams
                // Rows without an image get the shorter height.
                layoutParams.height = if (news.newsImage.isNullOrEmpty()) {
                    holder.context.resources.getDimensionPixelOffset(R.dimen.news_height_without_background)
                } else {
                    holder.context.resources.getDimensionPixelOffset(R.dimen.news_height)
                }
                binding.root.layoutParams = layoutParams
            }
        }
    }

    /**
     * Stage label for a stage id: day off, prologue, or the stage number from its first two characters
     */
    private fun getStageNumber(context: Context, stageId: String): String {
        // The checks run in order, so an id containing R, in any case, gives the day-off label
        // even if it also matches a later check. For example, "0500" fails the first two checks
        // and gives the stage text plus "05". "0000", "10000" and ids shorter than two characters
        // give empty text.
        return when {
            stageId.contains("R", true) -> context.getString(R.string.stage_day_off)
            stageId.contains("00P0", true) -> context.getString(R.string.stage_prologue)
            stageId != "0000" && stageId != "10000" && stageId.length > 1 ->
                context.getString(R.string.stage) + " " + stageId.subSequence(0, 2)
            else -> ""
        }
    }

    /**
     * Adding the position gives every ad row a distinct type at or above TYPE_AD. For example, an
     * ad at position 3 gets TYPE_AD + 3, which getLayoutResId still maps to the ad layout.
     */
    override fun getItemViewType(position: Int) = if (data[position].type == TypedItem.TYPE_AD) {
        TypedItem.TYPE_AD + position
    } else {
        data[position].type
    }

    private var onClickListener = View.OnClickListener {
        // Reads the position saved at bind time. The item is passed on only when it is a News and
        // a share listener is set.
        val itemPosition = it.tag as Int
        val item = data[itemPosition]
        val shareable = item.item
        if (onShareClickListener != null && shareable is News) {
            onShareClickListener?.invoke(shareable)
        }
    }
}
