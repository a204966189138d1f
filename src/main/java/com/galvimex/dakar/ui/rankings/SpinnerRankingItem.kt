/*
 * Pairs a ranking type with an optional route for spinner entries.
 */
package com.galvimex.dakar.ui.rankings

import com.galvimex.dakar.model.route.Route

class SpinnerRankingItem(val type: RankingType, val route: Route? = null) {
    companion object {
        val GENERAL = SpinnerRankingItem(RankingType.GENERAL)
    }
}
