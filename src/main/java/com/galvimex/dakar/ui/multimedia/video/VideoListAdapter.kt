/*
 * Feeds a RecyclerView with video rows and ad banner rows, appended one stage at a time. The stage
 * list must be set first. Each addData call for a stage in that list appends its items and moves
 * currentStage to the next stage. An empty batch calls onPaginationListener at once so the next
 * stage is requested. Ad rows build and load their banner when their holder is created, and onBind
 * fills only video rows.
 */
package com.galvimex.dakar.ui.multimedia.video

import android.view.View
import android.view.ViewGroup
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.doubleclick.PublisherAdView
import com.galvimex.dakar.R
import com.galvimex.dakar.base.adapter.BindableViewHolder
import com.galvimex.dakar.base.pagination.BaseBindingLoaderAdapter
import com.galvimex.dakar.databinding.ListItemAdBinding
import com.galvimex.dakar.databinding.ListItemVideoBinding
import com.galvimex.dakar.model.TypedItem
import com.galvimex.dakar.model.stage.Stage
import com.galvimex.dakar.model.video.Video
import com.galvimex.dakar.util.AppUtils
import com.galvimex.dakar.util.ImageUtils
import com.galvimex.dakar.util.PreferenceUtils
import com.galvimex.dakar.util.share.AdUtils

class VideoListAdapter : BaseBindingLoaderAdapter() {

    /**
     * Replacing the stage list restarts paging from its first entry, so currentStage points at
     * index 0 again.
     */
    var stages: List<Stage>? = null
        set(value) {
            field = value
            currentStagePosition = 0
        }

    var data: MutableList<TypedItem> = ArrayList()

    private var currentStagePosition = 0

    /**
     * Share buttons carry their row position in the view tag, set in onBind. The listener looks
     * that row up in data and passes it on only when it holds a Video.
     */
    private val onClickListener = View.OnClickListener { v ->
        if (onShareClickListener != null) {
            val video = data[v.tag as Int].item
            if (video is Video) {
                onShareClickListener?.invoke(video)
            }
        }
    }

    /**
     * Becomes null once every stage has been consumed. With 3 stages, after 3 accepted addData
     * calls the position is 3, getOrNull returns null, and loadData then stops paging.
     */
    val currentStage: Stage?
        get() = stages?.getOrNull(currentStagePosition)

    override fun getItemCount(): Int = data.size

    fun getItem(position: Int) = data[position]

    // Each ad row gets its own view type, offset by its position
    override fun getItemViewType(position: Int): Int {
        // A distinct type per ad position means a holder made for one ad is only reused for that
        // same position. For example, an ad at position 3 gets type 1003 and keeps the banner
        // created for it in onCreateViewHolder.
        return if (data[position].type == AD_TYPE_OFFSET) {
            AD_TYPE_OFFSET + position
        } else {
            data[position].type
        }
    }

    /**
     * Batches are ignored when stages is null or the stage is not in it. The first stage clears
     * the list, which is how a refresh replaces old rows. The position rises by one for every
     * accepted batch whatever its index, so batches must arrive in stage order.
     */
    fun addData(stage: Stage, videos: MutableList<TypedItem>) {
        this.stages?.let {
            val index = it.indexOf(stage)
            if (index >= 0) {
                if (index == 0) {
                    data.clear()
                    notifyDataSetChanged()
                }
                val start = data.size
                val count = videos.size
                isLoading = false
                currentStagePosition++
                if (count > 0) {
                    data.addAll(videos)
                    notifyItemRangeInserted(start, count)
                } else {
                    onPaginationListener?.invoke()
                }
            }
        }
    }

    override val countPerPage get() = 20

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BindableViewHolder<*> {
        val holder = super.onCreateViewHolder(parent, viewType)
        // The container is shown once the banner loads and hidden if loading fails, so a failed ad
        // leaves no empty gap.
        if (viewType >= AD_TYPE_OFFSET) {
            val config = PreferenceUtils.initConfig
            val adTag = config?.dfpSettings?.adUnits?.bannersNews?.adTag
            val binding = holder.bindings as ListItemAdBinding
            val context = binding.root.context
            val adView = PublisherAdView(context)
            adView.setAdSizes(AdUtils.AD_SIZE)
            adView.adUnitId = adTag
            binding.adContainer.addView(adView)
            adView.adListener = object : AdListener() {
                override fun onAdLoaded() {
                    super.onAdLoaded()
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

    override fun getLayoutResId(viewType: Int): Int {
        return when {
            viewType == TypedItem.TYPE_VIDEOS -> R.layout.list_item_video
            // Any type at or above AD_TYPE_OFFSET is an ad row, because getItemViewType adds the
            // position to the offset.
            viewType >= AD_TYPE_OFFSET -> R.layout.list_item_ad
            else -> throw NotImplementedError()
        }
    }

    override fun onBind(holder: BindableViewHolder<*>, position: Int) {
        // Ad rows need no binding here, since their banner was created and loaded in
        // onCreateViewHolder.
        when (holder.itemViewType) {
            TypedItem.TYPE_VIDEOS -> {
                val binding = holder.bindings as ListItemVideoBinding
                val video = data[position].item as Video
                binding.title.text = video.title
                binding.duration.text = AppUtils.getDuration(video)
                binding.btnShare.tag = position
                binding.btnShare.setOnClickListener(onClickListener)
                ImageUtils.loadCenterCropPlaceholder(binding.thumbnail, video.thumbnail, R.drawable.placeholder)
            }
        }
    }

    companion object {
        private const val AD_TYPE_OFFSET = 1000
    }
}
