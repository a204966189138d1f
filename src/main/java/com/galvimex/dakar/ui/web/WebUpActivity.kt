/*
 * Shows one `WebFragment` for a URL under a toolbar whose back arrow acts like the system back
 * action and whose title is the app name. The URL, and optionally the tracking-button flag, come
 * from intent extras written by the two `getLaunchIntent` overloads. The tracking button is shown
 * unless the caller explicitly turns it off.
 */
package com.galvimex.dakar.ui.web

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import com.galvimex.dakar.R
import com.galvimex.dakar.base.BaseActivity
import com.galvimex.dakar.web.WebFragment

/**
 * Activity containing WebFragment with custom  up button
 *
 */
class WebUpActivity : BaseActivity() {

    override fun getBaseLayoutId(): Int {
        return R.layout.activity_web_up
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The toolbar id is taken from the com.galvimex.anddakarworld R class, not from this
        // module's R.
        val toolbar = findViewById<Toolbar>(com.galvimex.anddakarworld.R.id.toolbar)
        toolbar.setNavigationIcon(R.drawable.arrow_back)
        // The arrow goes through `onBackPressed`, so it behaves exactly like the system back key.
        toolbar.setNavigationOnClickListener { onBackPressed() }
        toolbar.setTitle(R.string.app_name)

        // Null when the intent lacks the extra; passed to the fragment unchanged.
        val url = intent.getStringExtra(EXTRA_URL)

        supportFragmentManager
            .beginTransaction()
            .replace(R.id.fragment_container, WebFragment.newInstance(url))
            .commit()
    }

    override fun needTrackingButton(): Boolean {
        // Defaults to true, so the one-argument launch intent shows the tracking button.
        return intent.getBooleanExtra(EXTRA_NEED_TRACKING_BUTTON, true)
    }

    companion object {
        /**
         * The keys are private, so only intents built by `getLaunchIntent` here carry them.
         */
        private const val EXTRA_URL = "extra_url"
        private const val EXTRA_NEED_TRACKING_BUTTON = "extra_need_tracking_button"

        /**
         * Omits the tracking extra, so `needTrackingButton` falls back to true.
         */
        fun getLaunchIntent(context: Context, url: String): Intent {
            return Intent(context, WebUpActivity::class.java)
                .putExtra(EXTRA_URL, url)
        }

        /**
         * Lets callers hide the tracking button by passing false.
         */
        fun getLaunchIntent(context: Context, url: String, needTrackingButton: Boolean): Intent {
            return Intent(context, WebUpActivity::class.java)
                .putExtra(EXTRA_URL, url)
                .putExtra(EXTRA_NEED_TRACKING_BUTTON, needTrackingButton)
        }
    }
}
