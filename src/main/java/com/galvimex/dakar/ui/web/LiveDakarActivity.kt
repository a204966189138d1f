/*
 * Hosts a `WebFragment` showing the live page for one country, with `CountryFabManager` for
 * switching between countries. `onCreate` picks the saved country code, or else the first
 * configured one, makes that country the main button, and inflates a button for every other
 * country. Selecting a country, at startup or through `onCountryChanged`, stores its code in
 * preferences, sends a tracking hit, and loads the matching URL. The URL goes into the current
 * `WebFragment` when that fragment accepts it; otherwise a new fragment replaces it.
 */
package com.galvimex.dakar.ui.web

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import com.galvimex.dakar.DakarApplication
import com.galvimex.dakar.R
import com.galvimex.dakar.base.BaseDrawerActivity
import com.galvimex.dakar.databinding.ListItemFabCountryBinding
import com.galvimex.dakar.model.init.WebviewConfig
import com.galvimex.dakar.ui.menu.ItemMenu
import com.galvimex.dakar.util.PreferenceUtils
import com.galvimex.dakar.util.XitiTracker
import com.galvimex.dakar.web.WebFragment

class LiveDakarActivity : BaseDrawerActivity(), CountryFabManager.OnCountryChangedListener {

    override fun getDrawerItemMenu(): ItemMenu {
        // The drawer entry this screen belongs to.
        return ItemMenu.LIVE_DAKAR
    }

    private var countryFabManager: CountryFabManager? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_live_dakar
    }

    /**
     * Resolved on first use. It is empty when the config is missing, in which case the main
     * country is null and no extra buttons are made.
     */
    private val urlItems: List<WebviewConfig.LiveDakar> by lazy {
        (application as DakarApplication).initConfig?.webviewConfig?.liveDakar ?: listOf()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val fabContainer = findViewById<LinearLayout>(R.id.fab_container)

        val lastCountryCode = PreferenceUtils.liveDakarCountry ?: urlItems.firstOrNull()?.code
        // If the saved code is "per" but no item has it, the index is -1 and the first item is
        // used.
        val index = urlItems.indexOfFirst { it.code == lastCountryCode }
        val mainButtonCountry =
            urlItems.getOrNull(if (index < 0) 0 else index)

        countryFabManager = CountryFabManager(
            this,
            CountryFabManager.FabContainer(
                findViewById(R.id.country_fab_0),
                findViewById(R.id.country_tv_0)
            ),
            mainButtonCountry
        )
        // Countries whose code matches the main one are left out, since the main button already
        // shows that country.
        val fabCountries = urlItems.filterNot { it.code == mainButtonCountry?.code }

        for (dakarCountry in fabCountries) {
            val itemBinding = ListItemFabCountryBinding
                .inflate(layoutInflater, fabContainer, false)

            // Index 0 puts each new item before the ones added earlier, so the last country in the
            // list ends up first in the container.
            fabContainer.addView(itemBinding.root, 0)

            countryFabManager?.addButton(
                CountryFabManager.FabContainer(itemBinding.fab, itemBinding.text),
                dakarCountry
            )
        }

        // Initial load; the manager only calls the listener on later swaps.
        setCountryCode(mainButtonCountry?.code)
    }

    override fun onCountryChanged(country: String) {
        setCountryCode(country)
    }

    /**
     * A null code is still written to preferences, but it sends no tracking hit.
     */
    private fun setCountryCode(country: String?) {
        PreferenceUtils.liveDakarCountry = country
        country?.let { XitiTracker.hitAnimationPaysPage(it) }

        val index = urlItems.indexOfFirst { it.code == country }
        // An unknown code falls back to the first item's URL.
        val urlItem = urlItems.getOrNull(if (index < 0) 0 else index)
        val url = urlItem?.url
        if (url != null) {
            val currentFragment = supportFragmentManager
                .findFragmentById(R.id.fragment_container)
            // A missing fragment, a different fragment type, or `setUrl` returning false leads to
            // a fresh `WebFragment` replacing the current one.
            if (currentFragment !is WebFragment || !currentFragment.setUrl(url)) {
                supportFragmentManager.beginTransaction()
                    .replace(R.id.fragment_container, WebFragment.newInstance(url))
                    .commit()
            }
        }
    }

    companion object {
        const val COUNTRY_CODE_BOLIVIA = "bol"
        const val COUNTRY_CODE_ARGENTINA = "arg"
        const val COUNTRY_CODE_PERU = "per"

        fun getLaunchIntent(context: Context): Intent {
            // Carries no extras, since the country comes from preferences.
            return Intent(context, LiveDakarActivity::class.java)
        }
    }
}
