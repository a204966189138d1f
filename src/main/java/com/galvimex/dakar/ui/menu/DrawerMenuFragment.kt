/*
 * Drawer menu that passes every selection to its host activity through
 * NavigationDrawerMenuListener. The host is taken in onAttach and cleared in onDetach, so the safe
 * calls do nothing while detached. Home, favorites and notification are fixed views handled by
 * onClick, and the header maps to LIVE_DAKAR. The list rows come from the application's menu
 * settings, and a tapped row reports the ItemMenu at that position.
 */
package com.galvimex.dakar.ui.menu

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galvimex.dakar.DakarApplication
import com.galvimex.dakar.R
import com.galvimex.dakar.base.BaseDakarFragment
import com.galvimex.dakar.util.XitiTracker

/**
 * Fragment menu
 */
class DrawerMenuFragment : BaseDakarFragment(), View.OnClickListener {
    private var mNavigationDrawerListener: NavigationDrawerMenuListener? = null
    private var mAdapter = MenuAdapter()
    private lateinit var recyclerView: RecyclerView

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that doesn't implement the listener fails the cast, and this becomes an
        // IllegalStateException, so attaching to the wrong host fails at once.
        mNavigationDrawerListener = try {
            context as NavigationDrawerMenuListener
        } catch (e: ClassCastException) {
            throw IllegalStateException("Host activity not impl NavigationDrawerMenuListener")
        }
    }

    override fun onDetach() {
        mNavigationDrawerListener = null
        super.onDetach()
    }

    override fun getLayoutId(): Int = R.layout.menu_fragment

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<View>(R.id.menu_home).setOnClickListener(this)
        view.findViewById<View>(R.id.menu_favorites).setOnClickListener(this)
        view.findViewById<View>(R.id.menu_notification).setOnClickListener(this)

        // Logs a click, then sends the same LIVE_DAKAR item that the list row of that name sends.
        view.findViewById<View>(R.id.header).setOnClickListener {
            XitiTracker.hitClick("2019::PlaqueMenu")
            mNavigationDrawerListener?.onDrawerMenuItemClicked(ItemMenu.LIVE_DAKAR)
        }

        mAdapter.data = getMenuItems()
        recyclerView = view.findViewById(R.id.menu_recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = mAdapter
        // The first two lambda arguments are ignored; only the adapter position is used to look up
        // the ItemMenu.
        mAdapter.itemClickListener = { _, _, position ->
            val itemMenu = mAdapter.getItem(position)
            mNavigationDrawerListener?.onDrawerMenuItemClicked(itemMenu)
        }
    }

    /**
     * The checks below set the display order, not the enum's declaration order. A flag that is
     * null or false leaves its entry out, and with no config or no menu settings the list is
     * empty. For example, if only menuNews and menuCredits are true, the result is [NEWS,
     * CREDITS].
     */
    private fun getMenuItems(): List<ItemMenu> {
        val initConfig = (context?.applicationContext as? DakarApplication)?.initConfig
        val menuSettings = initConfig?.menuSettings
        val list: MutableList<ItemMenu> = mutableListOf()
        menuSettings?.let {
            if (it.menuLive == true) list.add(ItemMenu.LIVE)
            if (it.menuCourses == true) list.add(ItemMenu.ROUTE)
            if (it.menuRankings == true) list.add(ItemMenu.RANKINGS)
            if (it.menuSsv == true) list.add(ItemMenu.SSV)
            if (it.menuClassic == true) list.add(ItemMenu.CLASSIC)
            if (it.menuPilots == true) list.add(ItemMenu.PILOTS)
            if (it.menuNews == true) list.add(ItemMenu.NEWS)
            if (it.menuVideo == true) list.add(ItemMenu.PHOTO_VIDEO)
            if (it.menuEnviromental == true) list.add(ItemMenu.ENVIRONMENTAL)
            if (it.menuLiveDakar == true) list.add(ItemMenu.LIVE_DAKAR)
            if (it.menuNewsletter == true) list.add(ItemMenu.NEWSLETTER)
            if (it.menuSocialHub == true) list.add(ItemMenu.SOCIAL_HUB)
            if (it.menuRaceWithBfgoodrich == true) list.add(ItemMenu.RACE_WITH_BFGOODRICH)
            if (it.menuShop == true) list.add(ItemMenu.SHOP)
            if (it.menuPartners == true) list.add(ItemMenu.PARTNERS)
            if (it.menuCredits == true) list.add(ItemMenu.CREDITS)
        }
        return list
    }

    override fun onClick(view: View) {
        // Any id other than the three fixed rows gives null, which is still passed to the
        // listener.
        val menuItem = when (view.id) {
            R.id.menu_home -> ItemMenu.HOME
            R.id.menu_favorites -> ItemMenu.FAVORITES
            R.id.menu_notification -> ItemMenu.NOTIFICATION
            else -> null
        }
        mNavigationDrawerListener?.onDrawerMenuItemClicked(menuItem)
    }
}
