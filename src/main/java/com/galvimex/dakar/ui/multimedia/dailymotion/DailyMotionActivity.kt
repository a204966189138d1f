/*
 * Full-screen landscape player for one Dailymotion video whose id arrives as an intent extra.
 * onCreate sets immersive system UI flags, binds DMWebVideoView, passes it the id and loads it.
 * The activity then forwards its lifecycle callbacks to the view, so playback resumes, pauses and
 * is torn down together with the screen.
 */
package com.galvimex.dakar.ui.multimedia.dailymotion

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import com.galvimex.dakar.R
import com.galvimex.dakar.base.BaseActivity
import com.galvimex.dakar.view.DMWebVideoView

class DailyMotionActivity : BaseActivity() {
    private lateinit var dmWebView: DMWebVideoView

    override fun getBaseLayoutId(): Int = R.layout.activity_dailymotion

    override fun needTrackingButton(): Boolean {
        return false
    }

    @SuppressLint("InlinedApi")
    override fun onCreate(savedInstanceState: Bundle?) {
        // The flags are applied to the decor view before the base onCreate runs, which hides the
        // status and navigation bars and lets the layout extend under them.
        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_FULLSCREEN)
        super.onCreate(savedInstanceState)

        dmWebView = findViewById(R.id.dm_web_view)

        val videoId = intent.getStringExtra(EXTRA_VIDEO_ID)

        dmWebView.setVideoId(videoId)
        dmWebView.load()
    }

    override fun requestScreenOrientation() {
        // Sensor landscape lets the device turn between both landscape directions but never into
        // portrait.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
    }

    override fun onResume() {
        super.onResume()
        dmWebView.onResume()
    }

    override fun onPause() {
        // The view is paused here, and destroyed below, before the base callbacks run, the reverse
        // of onResume, where it resumes after them.
        dmWebView.onPause()
        super.onPause()
    }

    override fun onDestroy() {
        dmWebView.destroy()
        super.onDestroy()
    }

    companion object {
        const val EXTRA_VIDEO_ID = "extra_video_id"

        fun getLaunchIntent(context: Context, videoId: String?): Intent {
            return Intent(context, DailyMotionActivity::class.java).putExtra(EXTRA_VIDEO_ID, videoId)
        }
    }
}
