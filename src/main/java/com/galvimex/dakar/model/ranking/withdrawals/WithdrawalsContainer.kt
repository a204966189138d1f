/*
 * Gson target for a withdrawals response, whose rows use the same "flux" key as the rankings.
 */
package com.galvimex.dakar.model.ranking.withdrawals

import com.google.gson.annotations.SerializedName

class WithdrawalsContainer {
    @SerializedName("flux")
    val rankings: List<WithdrawalsItem>? = null
}
