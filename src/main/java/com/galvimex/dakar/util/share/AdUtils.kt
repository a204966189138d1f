/*
 * Builds an empty publisher ad request and loads it into the given ad view, doing nothing when the
 * view is null and logging the view's ad unit id first.
 */
package com.galvimex.dakar.util.share

import android.util.Log
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.doubleclick.PublisherAdRequest
import com.google.android.gms.ads.doubleclick.PublisherAdView

object AdUtils {

    val AD_SIZE = AdSize(320, 50)

    private fun createAdRequest(): PublisherAdRequest {
        return PublisherAdRequest.Builder().build()
    }

    fun loadAdRequest(adView: PublisherAdView?) {
        adView?.let {
            Log.d("ttt", "load ad: ${it.adUnitId}")
            it.loadAd(createAdRequest())
        }
    }

}
