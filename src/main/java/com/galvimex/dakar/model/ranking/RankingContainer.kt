/*
 * Gson target for a ranking response whose rows sit under the "flux" key. The list stays null when
 * that key is missing.
 */
package com.galvimex.dakar.model.ranking

import com.google.gson.annotations.SerializedName

class RankingContainer {
    @SerializedName("flux")
    val rankings: List<RankingItem>? = null
}
