/*
 * Builds the navigation drawer shell shared by the app's main screens and routes drawer clicks to
 * other screens, web pages or external links. onCreate inflates the subclass layout, wires the
 * toolbar and attaches a drawer listener. onDrawerMenuItemClicked does not navigate directly: it
 * stores the action in delegateToOpen, and the listener's onDrawerSlide runs it once the closing
 * drawer is nearly shut. If the drawer is already closed, the action runs at once. Both paths
 * clear the pending action after running it, so it fires only once.
 */
package com.galvimex.dakar.base

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.galvimex.dakar.R
import com.galvimex.dakar.api.DakarApi
import com.galvimex.dakar.ui.credits.CreditsActivity
import com.galvimex.dakar.ui.favorite.FavoriteActivity
import com.galvimex.dakar.ui.home.HomeActivity
import com.galvimex.dakar.ui.menu.ItemMenu
import com.galvimex.dakar.ui.menu.NavigationDrawerMenuListener
import com.galvimex.dakar.ui.multimedia.MultimediaActivity
import com.galvimex.dakar.ui.news.NewsActivity
import com.galvimex.dakar.ui.newsletter.NewsLetterActivity
import com.galvimex.dakar.ui.notifications.NotificationsActivity
import com.galvimex.dakar.ui.pilot.PilotActivity
import com.galvimex.dakar.ui.rankings.RankingsActivity
import com.galvimex.dakar.ui.route.RouteActivity
import com.galvimex.dakar.ui.social.SocialActivity
import com.galvimex.dakar.ui.web.LiveDakarActivity
import com.galvimex.dakar.util.AppUtils
import com.galvimex.dakar.util.XitiTracker

/**
 * Screen with a navigation drawer; subclasses supply getLayoutId, which is inflated into the base
 * container. Drawer menu clicks close the drawer first and start the chosen target only once it
 * has nearly closed.
 */
abstract class BaseDrawerActivity : BaseActivity(), NavigationDrawerMenuListener {

    /**
     * Assigned in onCreate; any call that reaches the drawer before then, such as onPause or
     * onBackPressed, needs onCreate to have run.
     */
    private lateinit var mDrawer: DrawerLayout

    /**
     * Pending navigation for the last drawer click; a later click before the drawer shuts replaces
     * it, so only the newest choice runs.
     */
    private var delegateToOpen: (() -> Unit)? = null

    override fun getBaseLayoutId() = R.layout.activity_drawer

    protected abstract fun getLayoutId(): Int

    abstract override fun getDrawerItemMenu(): ItemMenu

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // By the time super.onCreate returns, the base layout from getBaseLayoutId is in place, so
        // this container exists.
        val baseContainer = findViewById<ViewGroup>(R.id.base_container)
        // A layout id of 0 means nothing is inflated into the container.
        if (getLayoutId() != 0) {
            LayoutInflater.from(this).inflate(getLayoutId(), baseContainer, true)
        }
        mDrawer = findViewById(R.id.drawer_layout)
        mDrawer.setStatusBarBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimaryDark))
        mDrawer.addDrawerListener(object : DrawerLayout.SimpleDrawerListener() {

            private var lastOffset = 0f

            // Fires on every drawer state change, so opening or dragging the drawer also dismisses
            // the soft keyboard from whichever view has focus.
            override fun onDrawerStateChanged(newState: Int) {
                val focusedView = currentFocus
                if (focusedView != null) {
                    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(focusedView.windowToken, 0)
                }
            }

            // Only a closing motion passes the test. Offsets 0.5 → 0.3 → 0.01 run the action at
            // 0.01, because 0.3 > 0.01 and 0.01 < 0.02. Opening from 0 to 0.01 does not, because
            // lastOffset 0 is not greater than 0.01.
            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
                // Run the pending navigation once the drawer is almost closed
                if (lastOffset > slideOffset && slideOffset < 0.02) {
                    delegateToOpen?.invoke()
                    // Cleared so that later slide events below 0.02, such as 0.005 and then 0, do
                    // not start the same screen again.
                    delegateToOpen = null
                }
                lastOffset = slideOffset
            }
        })

        findViewById<Toolbar>(R.id.toolbar).setTitle(getDrawerItemMenu().text)
        // The flags button uses the same path as a drawer click, so on the live screen itself it
        // only closes the drawer.
        findViewById<Toolbar>(R.id.toolbar).findViewById<View>(R.id.toolbar_flags).setOnClickListener {
            onDrawerMenuItemClicked(ItemMenu.LIVE_DAKAR)
        }
        // When the drawer is hidden, locking it closed also stops edge swipes from opening it, not
        // just the missing menu icon.
        if (needShowDrawer()) {
            findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(R.drawable.ic_menu_white_24dp)
            findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { mDrawer.openDrawer(GravityCompat.START) }
        } else {
            mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
            findViewById<Toolbar>(R.id.toolbar).navigationIcon = null
        }
    }

    protected open fun needShowDrawer(): Boolean {
        return true
    }

    override fun onPause() {
        super.onPause()
        // Leaves the drawer closed when this screen comes back into view.
        mDrawer.closeDrawers()
    }

    override fun closeDrawerMenu() {
        closeDrawer()
    }

    /**
     * Returns whether a close was started; callers use false to mean there will be no closing
     * slide events.
     */
    private fun closeDrawer(): Boolean {
        if (mDrawer.isDrawerOpen(GravityCompat.START)) {
            mDrawer.closeDrawer(GravityCompat.START)
            return true
        }
        return false
    }

    /**
     * Back first closes an open drawer, and only a back press with the drawer closed leaves the
     * screen.
     */
    override fun onBackPressed() {
        if (closeDrawer()) {
            return
        }
        super.onBackPressed()
    }

    override fun onDrawerMenuItemClicked(itemMenu: ItemMenu?) {
        // Clicking the item for the current screen, or a null item, only closes the drawer.
        if (itemMenu != null && getDrawerItemMenu() != itemMenu) {
            val url: String?
            if (itemMenu == ItemMenu.PARTNERS || itemMenu == ItemMenu.LIVE || itemMenu == ItemMenu.RACE_WITH_BFGOODRICH || itemMenu == ItemMenu.SPECTATOR || itemMenu == ItemMenu.SSV
                    || itemMenu == ItemMenu.CLASSIC || itemMenu == ItemMenu.ENVIRONMENTAL || itemMenu == ItemMenu.NEWSLETTER) {
                // These items open web content. LIVE uses AppUtils.getLiveUrl, and the others read
                // their url from the webview config loaded in DakarApi.initConfig. Any link
                // missing from that config yields a null url.
                val webviewConfig =  DakarApi.initConfig.webviewConfig
                url = when (itemMenu) {
                    ItemMenu.LIVE -> AppUtils.getLiveUrl()
                    ItemMenu.RACE_WITH_BFGOODRICH -> webviewConfig?.raceWithBfgoodrich?.url
                    ItemMenu.SPECTATOR -> webviewConfig?.spectator?.url
                    ItemMenu.ENVIRONMENTAL -> webviewConfig?.environmental?.url
                    ItemMenu.SSV -> webviewConfig?.ssvClassifications?.url
                    ItemMenu.CLASSIC -> webviewConfig?.classicClassifications?.url
                    ItemMenu.NEWSLETTER ->  webviewConfig?.newsLetter?.url
                    else -> webviewConfig?.partners?.url
                }
                // Records an analytics click only for the partners item, before the page opens.
                if (itemMenu == ItemMenu.PARTNERS) XitiTracker.hitClick("2019::Partenaires")
                delegateToOpen = {
                    if (itemMenu == ItemMenu.LIVE) {
                        AppUtils.openCustomTab(this, url)
                    } else {
                        AppUtils.openWebActivity(this, itemMenu, url, false)
                    }
                }
            } else {
                // Shop and mobile game open their config url through an ACTION_VIEW intent, so the
                // system picks the app that handles it.
                if (itemMenu == ItemMenu.SHOP || itemMenu == ItemMenu.MOBILE_GAME) {
                    val webviewConfig =  DakarApi.initConfig.webviewConfig
                    url = when (itemMenu) {
                        ItemMenu.MOBILE_GAME -> webviewConfig?.dakarGame?.url
                        else -> webviewConfig?.shop?.url
                    }

                    // With a null url there is no page to view, so the click only closes the drawer.
                    if (url != null) delegateToOpen = {
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                    }
                } else {
                    // getNextIntent returns null for items it does not map, and then the click
                    // only closes the drawer.
                    val intent = getNextIntent(itemMenu)
                    if (intent != null) {
                        delegateToOpen = {
                            startActivity(intent)
                            if (this !is HomeActivity) {
                                // Every screen except home finishes after starting the next one.
                                // Moving between sections therefore replaces the current screen,
                                // while home stays underneath.
                                finish()
                            }
                        }
                    }
                }
            }
            // Closing the drawer produces the slide events that run delegateToOpen; a drawer that is
            // already closed gives none, so the navigation runs at once.
            if (!closeDrawer()) {
                delegateToOpen?.invoke()
                delegateToOpen = null
            }
        } else {
            closeDrawer()
        }
    }

    private fun goToMobileGamePlayStore() {
        DakarApi.initConfig.mobileGameApp?.let {
            it.mobileGameAppUrl?.let { url ->
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            }
        }
    }

    /**
     * Maps each in-app section item to its activity's launch intent; any other item gives null.
     */
    private fun getNextIntent(itemMenu: ItemMenu): Intent? {
        var intentToStart: Intent? = null
        when (itemMenu) {
            ItemMenu.HOME -> intentToStart = HomeActivity.getLaunchIntent(this)
            ItemMenu.PHOTO_VIDEO -> intentToStart = MultimediaActivity.getLaunchIntent(this)
            ItemMenu.NEWS -> intentToStart = NewsActivity.getLaunchIntent(this)
            ItemMenu.SOCIAL_HUB -> intentToStart = SocialActivity.getLaunchIntent(this)
            ItemMenu.PILOTS -> intentToStart = PilotActivity.getLaunchIntent(this)
            ItemMenu.ROUTE -> intentToStart = RouteActivity.getLaunchIntent(this)
            ItemMenu.RANKINGS -> intentToStart = RankingsActivity.getLaunchIntent(this)
            ItemMenu.NOTIFICATION -> intentToStart = NotificationsActivity.getLaunchIntent(this)
            ItemMenu.FAVORITES -> intentToStart = FavoriteActivity.getLaunchIntent(this)
            ItemMenu.CREDITS -> intentToStart = CreditsActivity.getLaunchIntent(this)
            ItemMenu.LIVE_DAKAR -> intentToStart = LiveDakarActivity.getLaunchIntent(this)
            ItemMenu.NEWSLETTER -> intentToStart = NewsLetterActivity.getLaunchIntent(this)
            else -> {}
        }
        return intentToStart
    }
}
