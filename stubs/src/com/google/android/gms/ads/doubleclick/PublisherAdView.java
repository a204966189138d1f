// Stand-in for the Google Mobile Ads SDK (see gms.ads.AdListener): a banner view whose loads fail.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.widget.FrameLayout;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;

public class PublisherAdView extends FrameLayout {
    private String adUnitId;
    private AdListener adListener;

    public PublisherAdView(Context context) {
        super(context);
    }

    /**
     * The sizes are ignored in this stub, while the SDK uses them to request ads.
     */
    public void setAdSizes(AdSize... sizes) {
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void destroy() {
        adListener = null;
    }

    public void loadAd(PublisherAdRequest request) {
        com.google.android.gms.ads.AdRequest.fail(adListener, () -> { });
    }
}
