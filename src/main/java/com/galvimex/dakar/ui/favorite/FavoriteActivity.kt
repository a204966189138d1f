/*
 * Hosts the favorites screen: a drawer activity whose container layout receives a new
 * FavoriteFragment on creation, after which a page hit is sent to XitiTracker.
 */
package com.galvimex.dakar.ui.favorite

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.galvimex.dakar.R
import com.galvimex.dakar.base.BaseDrawerActivity
import com.galvimex.dakar.ui.menu.ItemMenu
import com.galvimex.dakar.util.XitiTracker

class FavoriteActivity : BaseDrawerActivity() {

    override fun getDrawerItemMenu() = ItemMenu.FAVORITES

    override fun getLayoutId() = R.layout.activity_fragment_container

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Uses replace, so the container holds only the fragment created here on each onCreate.
        supportFragmentManager.beginTransaction().apply {
            replace(R.id.fragment_container, FavoriteFragment.newInstance())
        }.commit()
        XitiTracker.hitPage("2019::favoris")
    }

    companion object {
        /**
         * Callers start this screen with this intent, which carries no extras.
         */
        fun getLaunchIntent(context: Context) = Intent(context, FavoriteActivity::class.java)
    }
}
