/*
 * Wraps Glide loads into an ImageView, each with a fixed scaling and placeholder combination, and
 * each binds the request to the view's own context. The caller passes the placeholder as a
 * resource id, and a null url is handed straight to Glide.
 */
package com.galvimex.dakar.util

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

object ImageUtils {
    fun loadFitCenter(imageView: ImageView, url: String?) {
        Glide.with(imageView.context)
            .load(url)
            .apply(RequestOptions.fitCenterTransform())
            .into(imageView)
    }

    fun loadFitCenterPlaceholder(imageView: ImageView, url: String?, placeholder: Int) {
        Glide.with(imageView.context)
            .load(url)
            .apply(
                RequestOptions().fitCenter().placeholder(placeholder).dontAnimate()
            )
            .into(imageView)
    }

    /**
     * centerCrop fills the whole view and trims whatever overflows, while the fit-center variants
     * keep the full image visible inside the view.
     */
    fun loadCenterCropPlaceholder(imageView: ImageView, url: String?, placeholder: Int) {
        Glide.with(imageView.context)
            .load(url)
            .apply(RequestOptions().centerCrop().placeholder(placeholder))
            .into(imageView)
    }

    fun loadFitCenterCircleCrop(imageView: ImageView, url: String?, placeholder: Int) {
        Glide.with(imageView.context)
            .load(url)
            .apply(
                RequestOptions().fitCenter().placeholder(placeholder).circleCrop()
            )
            .into(imageView)
    }
}
