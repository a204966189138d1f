/*
 * Shows one category's home page: the category travels as an enum ordinal in the arguments, is
 * read back in onCreate and handed to the child fragments added in onViewCreated. The header child
 * is added only when the config reports live mode; otherwise its container is hidden.
 * onPageChanged needs the view to exist, since appBar is set in onViewCreated.
 */
package com.galvimex.dakar.ui.home.live

import android.os.Bundle
import android.view.View
import com.google.android.material.appbar.AppBarLayout
import com.galvimex.dakar.R
import com.galvimex.dakar.api.DakarApi
import com.galvimex.dakar.base.BaseDakarFragment
import com.galvimex.dakar.model.pilot.DakarCategory
import com.galvimex.dakar.ui.home.HomeSimpleFragment
import com.galvimex.kotlin.extensions.withArguments

class HomeLiveFragment : BaseDakarFragment() {

    private lateinit var category: DakarCategory
    private lateinit var appBar: AppBarLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Missing arguments fall back to ordinal 0, the first declared category; the lookup relies
        // on newInstance having stored an ordinal.
        category = DakarCategory.values()[arguments?.getInt(PARAM_CATEGORY, 0) ?: 0]
    }

    override fun getLayoutId(): Int = R.layout.fragment_home_live

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        appBar = view.findViewById(R.id.home_appbar)

        if (DakarApi.initConfig.isLive) {
            childFragmentManager.beginTransaction()
                .replace(R.id.home_live_header_fragment_container, HomeLiveHeaderFragment.newInstance(category))
                .commit()
        } else {
            view.findViewById<View>(R.id.home_live_header_fragment_container).visibility = View.GONE
        }

        childFragmentManager.beginTransaction()
            .replace(R.id.home_live_simple_fragment_container, HomeSimpleFragment.newInstance(category))
            .commit()
    }

    /**
     * Re-expands the app bar with animation and, if the simple child is attached, scrolls it back
     * to the top.
     */
    fun onPageChanged() {
        appBar.setExpanded(true, true)
        (childFragmentManager.findFragmentById(R.id.home_live_simple_fragment_container) as HomeSimpleFragment?)?.scrollToTop()
    }

    companion object {

        private const val PARAM_CATEGORY = "param_category"

        fun newInstance(category: DakarCategory): HomeLiveFragment {
            return HomeLiveFragment().withArguments {
                putInt(PARAM_CATEGORY, category.ordinal)
            }
        }
    }
}
