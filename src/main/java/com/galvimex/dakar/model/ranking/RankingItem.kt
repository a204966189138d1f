/*
 * Gson-mapped row of a regular ranking. Its snake-case JSON fields are exposed under the
 * IRankingItem names.
 */
package com.galvimex.dakar.model.ranking

import com.google.gson.annotations.SerializedName

class RankingItem : IRankingItem {
    @SerializedName("num")
    val num: String? = null
    @SerializedName("pos")
    val pos: String? = null
    @SerializedName("nation")
    val nation: String? = null

    /**
     * nation, lastName and mark are not part of IRankingItem, so callers need the concrete type to
     * read them.
     */
    @SerializedName("last_name")
    val lastName: String? = null

    @SerializedName("mark")
    val mark: String? = null
    @SerializedName("pass_gap")
    val pass_gap: String? = null
    @SerializedName("pass_time")
    val pass_time: String? = null


    override val number: String?
        get() = num
    override val position: String?
        get() = pos
    override val passGap: String?
        get() = pass_gap
    override val passTime: String?
        get() = pass_time
    /**
     * Always null, because a regular ranking row has no withdrawal reason field. Code that reads
     * IRankingItem can use this to tell the two row kinds apart.
     */
    override val withdrawalMotive: String?
        get() = null
}
