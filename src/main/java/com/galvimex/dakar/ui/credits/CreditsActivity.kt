/*
 * Shows the credits screen under the navigation drawer, with the credits drawer entry selected and
 * no tracking button. Each onCreate records an analytics click and puts a new CreditsFragment into
 * the container.
 */
package com.galvimex.dakar.ui.credits

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.galvimex.dakar.R
import com.galvimex.dakar.base.BaseDrawerActivity
import com.galvimex.dakar.ui.menu.ItemMenu
import com.galvimex.dakar.util.XitiTracker

class CreditsActivity : BaseDrawerActivity() {
    override fun getLayoutId() = R.layout.activity_fragment_container

    override fun getDrawerItemMenu() = ItemMenu.CREDITS

    override fun needTrackingButton() = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        XitiTracker.hitClick("2019::Crédits")
        // Replace rather than add, so recreating the activity leaves one credits fragment in the
        // container, not a stacked copy.
        supportFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, CreditsFragment.newInstance())
                .commit()
    }

    companion object {

        @JvmStatic
        fun getLaunchIntent(context: Context) = Intent(context, CreditsActivity::class.java)
    }
}
