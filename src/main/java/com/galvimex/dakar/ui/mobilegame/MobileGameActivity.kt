/*
 * Drawer screen for the mobile game entry: it marks the MOBILE_GAME drawer item, inflates a single
 * fragment container and fills it with a new MobileGameFragment when created.
 */
package com.galvimex.dakar.ui.mobilegame

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.galvimex.dakar.R
import com.galvimex.dakar.base.BaseDrawerActivity
import com.galvimex.dakar.ui.menu.ItemMenu

class MobileGameActivity : BaseDrawerActivity() {
    override fun getDrawerItemMenu() = ItemMenu.MOBILE_GAME
    override fun getLayoutId(): Int = R.layout.activity_fragment_container

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // This runs on every create, including recreation after rotation, so it replaces any
        // fragment the container already held.
        supportFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, MobileGameFragment.newInstance())
                .commit()
    }

    companion object {
        fun getLaunchIntent(context: Context) = Intent(context, MobileGameActivity::class.java)
    }
}
