/*
 * Backs a ranking-choice spinner whose entries come from the `rankings` list. Assigning `routes`
 * rebuilds that list: first four fixed entries, then one entry per route, and each assignment
 * redraws the spinner. `getView` fills the closed spinner with a title only. `getDropDownView`
 * also fills a path subtitle and shows a check mark on `selectedPosition`, which the caller must
 * keep in step with the real selection.
 */
package com.galvimex.dakar.ui.rankings

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import androidx.core.view.isVisible

import com.galvimex.dakar.R
import com.galvimex.dakar.model.route.Route

class RouteRankingsSpinnerAdapter : BaseAdapter() {

    /**
     * Both `getView` and `getDropDownView` index this list directly, so every position the spinner
     * asks for must be below its size.
     */
    var rankings: List<SpinnerRankingItem> = emptyList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * Only compared with the row position in `getDropDownView`; it is not range-checked, and a
     * value outside the list simply shows no check mark.
     */
    var selectedPosition: Int = 0
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * The order is GENERAL, FAVORITE, MOTUL, WITHDRAWAL, then each route in list order. With 3
     * routes, `rankings` holds 7 items and the first route sits at position 4. A null value leaves
     * only the four fixed entries.
     */
    var routes: List<Route>? = null
        set(value) {
            field = value

            // GENERAL reuses the shared companion instance, while the other fixed entries are new
            // objects on every rebuild.
            val items = mutableListOf(SpinnerRankingItem.GENERAL)

            val favItem = SpinnerRankingItem(RankingType.FAVORITE)
            items.add(favItem)

            val motulItem = SpinnerRankingItem(RankingType.MOTUL)
            items.add(motulItem)

            val withdrawalItem = SpinnerRankingItem(RankingType.WITHDRAWAL)
            items.add(withdrawalItem)

            value?.forEach {
                items.add(SpinnerRankingItem(RankingType.ROUTE, it))
            }

            // Goes through the `rankings` setter, so the rebuild also calls
            // `notifyDataSetChanged`.
            rankings = items
        }

    /**
     * Binders get false here, so titles have no trailing " -" and the path view is left untouched.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val inflater = LayoutInflater.from(parent.context)
        // A recycled view may have shown any entry type, so every binder overwrites the title.
        val view = convertView ?: inflater.inflate(
            R.layout.spinner_item_stage_dropdown,
            parent,
            false
        )

        val item = rankings[position]
        when (item.type) {
            // Any other `RankingType` value binds nothing and keeps whatever text the recycled
            // view had.
            RankingType.GENERAL -> bindGeneral(view, false)
            RankingType.WITHDRAWAL -> bindWithdrawal(view, false)
            RankingType.FAVORITE -> bindFavorites(view, false)
            RankingType.MOTUL -> bindMotul(view, false)
            RankingType.ROUTE -> bindRoutes(view, false, item.route)
            else -> Unit
        }

        return view
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        val inflater = LayoutInflater.from(parent.context)
        val view = convertView ?: inflater.inflate(R.layout.spinner_item_stage, parent, false)

        // Recomputed on every bind, so a recycled row never keeps a stale check mark.
        view.findViewById<View>(R.id.check_indicator).isVisible = position == selectedPosition

        val item = rankings[position]
        when (item.type) {
            RankingType.GENERAL -> bindGeneral(view, true)
            RankingType.FAVORITE -> bindFavorites(view, true)
            RankingType.MOTUL -> bindMotul(view, true)
            RankingType.ROUTE -> bindRoutes(view, true, item.route)
            RankingType.WITHDRAWAL -> bindWithdrawal(view, true)
            else -> Unit
        }

        return view
    }

    /**
     * In drop-down rows the title gets a " -" suffix and the path reads "(departure - arrival)";
     * for example, departure A and arrival B give "(A - B)".
     */
    private fun bindRoutes(view: View, isDropDownView: Boolean, route: Route?) {
        val routeName = route?.getName(view.context)

        val title = "$routeName" + if (isDropDownView) " -" else ""
        view.findViewById<TextView>(R.id.title).text = title

        if (isDropDownView) {
            val subtitle = route?.let {
                "(${it.departure} - ${it.arrival})"
            }
            view.findViewById<TextView>(R.id.path).text = subtitle
        }
    }

    /**
     * Each non-route binder clears the path in drop-down rows, because a recycled row may still
     * show an earlier route's subtitle.
     */
    private fun bindFavorites(view: View, isDropDownView: Boolean) {
        view.findViewById<TextView>(R.id.title).text = view.context.getString(R.string.menu_favorites)

        if (isDropDownView) {
            view.findViewById<TextView>(R.id.path).text = ""
        }
    }

    private fun bindGeneral(view: View, isDropDownView: Boolean) {
        view.findViewById<TextView>(R.id.title).text = view.context.getString(R.string.general_ranking)

        if (isDropDownView) {
            view.findViewById<TextView>(R.id.path).text = ""
        }
    }

    private fun bindMotul(view: View, isDropDownView: Boolean) {
        view.findViewById<TextView>(R.id.title).text = view.context.getString(R.string.ranking_by_motul)

        if (isDropDownView) {
            view.findViewById<TextView>(R.id.path).text = ""
        }
    }

    private fun bindWithdrawal(view: View, isDropDownView: Boolean) {
        val title = view.findViewById<TextView>(R.id.title)
        title.text = view.context.getString(R.string.ranking_withdrawal_text)

        if (isDropDownView) {
            view.findViewById<TextView>(R.id.path).text = ""
        }
    }

    /**
     * Returns null for the four fixed entries and for out-of-range positions instead of throwing.
     */
    override fun getItem(position: Int): Route? = rankings.getOrNull(position)?.route

    /**
     * Unlike `getItem`, this throws when the position is out of range.
     */
    fun getRankingItem(position: Int): SpinnerRankingItem = rankings[position]

    /**
     * A linear scan that returns the first entry whose route has this stage number. Fixed entries
     * have no route and never match, and -1 means no route has the stage.
     */
    fun getPositionByStage(stageNumber: Int): Int {
        rankings.forEachIndexed { index, spinnerRankingItem ->
            if (spinnerRankingItem.route?.stageNumber == stageNumber) {
                return index
            }
        }
        return -1
    }

    /**
     * Ids are just positions, so they change whenever `routes` is reassigned.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    override fun getCount(): Int = rankings.size
}
