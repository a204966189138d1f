/*
 * Names five kinds of ranking as enum constants.
 */
package com.galvimex.dakar.ui.rankings

enum class RankingType {
    GENERAL, FAVORITE, MOTUL, ROUTE, WITHDRAWAL
}
