/*
 * Pairs one ranking row with its crew. The crew stays null until a caller assigns a PilotTeam.
 */
package com.galvimex.dakar.model.ranking

import com.galvimex.dakar.model.pilot.PilotTeam

class TeamItem(rankingItem: IRankingItem) {
    var pilot: PilotTeam? = null
    var rankingItem: IRankingItem = rankingItem
}
