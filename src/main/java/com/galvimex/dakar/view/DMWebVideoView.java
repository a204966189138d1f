package com.galvimex.dakar.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Plays a Dailymotion video: a web view that loads the embedded player page of the video id it is
 * given.
 */
public class DMWebVideoView extends WebView {

    private static final String EMBED_URL = "https://www.dailymotion.com/embed/video/";

    private String videoId;

    public DMWebVideoView(Context context) {
        super(context);
        init();
    }

    public DMWebVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DMWebVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        // The player page and its own navigation stay inside this view.
        setWebViewClient(new WebViewClient());
        setWebChromeClient(new WebChromeClient());
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    /**
     * Loads the player page of the video id, playing on arrival. Without an id nothing is loaded.
     */
    public void load() {
        if (videoId != null) {
            loadUrl(EMBED_URL + videoId + "?autoplay=1");
        }
    }
}
