/*
 * Binds each photo row by loading the Image's url, center-cropped, into the thumbnail, with a
 * square placeholder shown while it loads.
 */
package com.galvimex.dakar.ui.multimedia.photo

import com.galvimex.dakar.R
import com.galvimex.dakar.base.adapter.BindableViewHolder
import com.galvimex.dakar.base.pagination.BaseBindingLoaderTypedAdapter
import com.galvimex.dakar.databinding.ListItemPhotoListBinding
import com.galvimex.dakar.model.image.Image
import com.galvimex.dakar.util.ImageUtils

class AlbumDetailListAdapter : BaseBindingLoaderTypedAdapter<Image>() {

    override val countPerPage: Int = 0

    override val enablePagination: Boolean = true

    override fun onBind(holder: BindableViewHolder<*>, position: Int) {
        // The cast holds because getLayoutResId returns the photo item layout for every view type.
        val bindings = holder.bindings as ListItemPhotoListBinding
        getItem(position).let {
            ImageUtils.loadCenterCropPlaceholder(bindings.thumbnail, it.url, R.drawable.placeholder_square)
        }
    }

    override fun getLayoutResId(viewType: Int): Int = R.layout.list_item_photo_list
}
