/*
 * Drawer activity that hosts the notifications screen. On creation it puts a new
 * NotificationsFragment into the layout's fragment container and records a page hit. It marks the
 * notification entry as its drawer item.
 */
package com.galvimex.dakar.ui.notifications

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.galvimex.dakar.R
import com.galvimex.dakar.base.BaseDrawerActivity
import com.galvimex.dakar.ui.menu.ItemMenu
import com.galvimex.dakar.util.XitiTracker

class NotificationsActivity : BaseDrawerActivity() {

    override fun getDrawerItemMenu(): ItemMenu = ItemMenu.NOTIFICATION

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // There is no savedInstanceState check, so every creation, including a recreation,
        // replaces the container's fragment with a fresh one.
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.fragment_container, NotificationsFragment.newInstance())
            .commit()
        XitiTracker.hitPage("2019::notifications")
    }

    override fun getLayoutId(): Int = R.layout.activity_fragment_container

    companion object {
        /**
         * The intent carries no extras.
         */
        fun getLaunchIntent(context: Context) = Intent(context, NotificationsActivity::class.java)
    }
}
