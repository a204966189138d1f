/*
 * Shows one `WebFragment` for a URL inside drawer navigation, configured entirely by intent
 * extras. `getLaunchIntent` writes the URL, the drawer item's ordinal, and the flags that decide
 * whether the drawer and the tracking button appear. The overrides read these extras back for the
 * base activity, and `onCreate` loads the URL into the fragment container.
 */
package com.galvimex.dakar.ui.web

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.galvimex.dakar.R
import com.galvimex.dakar.base.BaseDrawerActivity
import com.galvimex.dakar.ui.menu.ItemMenu
import com.galvimex.dakar.web.WebFragment

/**
 * Activity containing WebFragment with drawer navigation
 *
 */
class WebDrawerActivity : BaseDrawerActivity() {

    override fun getDrawerItemMenu(): ItemMenu {
        // Turns the stored ordinal back into an `ItemMenu`; a missing extra gives 0, the first
        // entry.
        return ItemMenu.values()[intent.getIntExtra(EXTRA_MENU, 0)]
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_fragment_container
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This can be null when the intent lacks the extra, and it is passed on unchanged.
        val url = intent.getStringExtra(EXTRA_URL)
        // This runs on every `onCreate`, so after recreation the container gets a fresh fragment
        // for the same URL.
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.fragment_container, WebFragment.newInstance(url))
            .commit()
    }

    override fun needTrackingButton(): Boolean {
        // False unless the launching intent asked for the tracking button.
        return intent.getBooleanExtra(EXTRA_NEED_TRACKING_BUTTON, false)
    }

    /**
     * The drawer is hidden unless the launching intent set this flag.
     */
    override fun needShowDrawer() = intent.getBooleanExtra(EXTRA_NEED_DRAWER, false)

    companion object {
        const val EXTRA_MENU = "extra_menu"
        const val EXTRA_URL = "extra_url"
        const val EXTRA_NEED_DRAWER = "extra_need_drawer"
        const val EXTRA_NEED_TRACKING_BUTTON = "extra_need_tracking_button"

        // Always sets all four extras, with the menu item stored by ordinal so it fits in an int
        // extra.
        fun getLaunchIntent(
            context: Context,
            url: String,
            itemMenu: ItemMenu,
            needTrackingButton: Boolean,
            needDrawer: Boolean
        ): Intent {
            return Intent(context, WebDrawerActivity::class.java)
                .putExtra(EXTRA_URL, url)
                .putExtra(EXTRA_MENU, itemMenu.ordinal)
                .putExtra(EXTRA_NEED_TRACKING_BUTTON, needTrackingButton)
                .putExtra(EXTRA_NEED_DRAWER, needDrawer)
        }
    }
}
