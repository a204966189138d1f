/*
 * Shows the pilots of one race category, which is passed in as an enum ordinal through the
 * fragment arguments. getSingle fetches that category's pilots and returns them sorted by race
 * number, then by rider function. Tapping a row opens the details of the pilot with that number.
 */
package com.galvimex.dakar.model.pilot

import android.os.Bundle
import android.view.View
import com.galvimex.dakar.api.DakarApi
import com.galvimex.dakar.base.pagination.BasePaginationFragment
import com.galvimex.dakar.util.AppUtils
import com.galvimex.kotlin.extensions.withArguments
import io.reactivex.Single

class PilotFragment : BasePaginationFragment<Pilot>() {

    override val adapter = PilotAdapter()

    /**
     * Reads back the ordinal that newInstance stored. If there are no arguments, it falls back to
     * 0, the first DakarCategory constant. Reordering the enum would change which category a saved
     * ordinal points to.
     */
    private val dakarCategory: DakarCategory
        get() = DakarCategory.values()[arguments?.getInt(PARAM_CATEGORY, 0) ?: 0]

    companion object {
        const val PARAM_CATEGORY = "param_category"

        fun newInstance(dakarCategory: DakarCategory) =
            PilotFragment().withArguments {
                putInt(PARAM_CATEGORY, dakarCategory.ordinal)
            }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Looks up the tapped pilot by its adapter position.
        adapter.itemClickListener = { context, _, position ->
            val pilot = adapter.getItem(position)
            AppUtils.openPilotDetails(context, pilot.number)
        }
    }

    override val startPage = 0

    override fun getSingle(page: Int): Single<List<Pilot>> {
        return DakarApi.thefanclubApiManager.getPilots(dakarCategory.category)
                .map { pilots ->
                    // sort by number, then by rider function
                    pilots.pilots.sortedWith(Comparator { pilot1, pilot2 ->
                        val diff = pilot1.intNumber - pilot2.intNumber
                        // If two pilots share number 5 with rider functions 2 and 1, diff is 0, so
                        // the function decides and function 1 comes first.
                        if (diff == 0) pilot1.intRiderFunc - pilot2.intRiderFunc else diff
                    })
                }
    }
}
