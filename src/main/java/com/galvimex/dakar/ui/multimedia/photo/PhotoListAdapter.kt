/*
 * Feeds a RecyclerView with a mixed list of photo album rows and banner ad rows. Rows of type 3
 * are bound with a capitalised title and a center-cropped thumbnail. Ad rows get a new ad view and
 * ad request when their holder is created. Replacing data redraws the whole list.
 */
package com.galvimex.dakar.ui.multimedia.photo

import android.view.View
import android.view.ViewGroup
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.doubleclick.PublisherAdView
import com.galvimex.dakar.R
import com.galvimex.dakar.base.adapter.BaseBindingAdapter
import com.galvimex.dakar.base.adapter.BindableViewHolder
import com.galvimex.dakar.databinding.ListItemAdBinding
import com.galvimex.dakar.databinding.ListItemPhotoAlbumBinding
import com.galvimex.dakar.model.TypedItem
import com.galvimex.dakar.model.image.Gallery
import com.galvimex.dakar.util.ImageUtils
import com.galvimex.dakar.util.PreferenceUtils
import com.galvimex.dakar.util.share.AdUtils

class PhotoListAdapter : BaseBindingAdapter() {

    /**
     * Setting a new list triggers a full redraw; there is no item-level diffing.
     */
    var data: List<TypedItem> = emptyList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    fun getItem(position: Int): TypedItem {
        return data[position]
    }

    /**
     * Ad rows report TYPE_AD plus their position as view type, so every value at or above TYPE_AD
     * maps to the ad layout.
     */
    override fun getLayoutResId(viewType: Int): Int {
        return when {
            viewType == 3 -> R.layout.list_item_photo_album
            viewType >= TypedItem.TYPE_AD -> R.layout.list_item_ad
            else -> TODO("Unknown viewType: $viewType")
        }
    }

    /**
     * Only album rows are bound here. Ad rows need nothing at bind time because their ad view was
     * set up once in onCreateViewHolder.
     */
    override fun onBind(holder: BindableViewHolder<*>, position: Int) {
        when (holder.itemViewType) {
            3 -> {
                val item = getItem(position).item as Gallery.Item
                val bindings = holder.bindings as ListItemPhotoAlbumBinding
                bindings.title.text = item.title?.capitalize()
                ImageUtils.loadCenterCropPlaceholder(bindings.thumbnail, item.imageUrl, R.drawable.placeholder)
            }
        }
    }

    // Each ad gets its own view type so its view holder is never reused for another ad
    override fun getItemViewType(position: Int): Int {
        // For example, an ad at position 3 reports TYPE_AD + 3 and one at position 7 reports
        // TYPE_AD + 7, while a photo row keeps its plain type.
        return if (data[position].type == TypedItem.TYPE_AD) {
            position + TypedItem.TYPE_AD
        } else {
            data[position].type
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BindableViewHolder<*> {
        val holder = super.onCreateViewHolder(parent, viewType)
        if (viewType >= TypedItem.TYPE_AD) {
            // The ad unit id is taken from the stored config here, not from the AdItem at this
            // position, and it may be null.
            val dfpId = PreferenceUtils.initConfig?.dfpSettings?.adUnits?.bannersNews?.adTag
            val binding = holder.bindings as ListItemAdBinding
            val publisherAdView = PublisherAdView(binding.root.context)
            publisherAdView.setAdSizes(AdUtils.AD_SIZE)
            publisherAdView.adUnitId = dfpId

            binding.adContainer.addView(publisherAdView)
            // The container is shown only once an ad has loaded and is hidden again if loading
            // fails.
            publisherAdView.adListener = object : AdListener() {
                override fun onAdLoaded() {
                    super.onAdLoaded()
                    binding.adContainer.visibility = View.VISIBLE
                }

                override fun onAdFailedToLoad(errorCode: Int) {
                    super.onAdFailedToLoad(errorCode)
                    binding.adContainer.visibility = View.GONE
                }
            }
            AdUtils.loadAdRequest(publisherAdView)
        }
        return holder
    }

    override fun getItemCount() = data.size
}
