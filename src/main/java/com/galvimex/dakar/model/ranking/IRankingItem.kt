/*
 * Gives regular and withdrawal results one read-only shape, so callers can treat them alike.
 */
package com.galvimex.dakar.model.ranking

interface IRankingItem {

    val number: String?

    val position: String?

    val passGap: String?

    val passTime: String?

    val withdrawalMotive: String?

}
