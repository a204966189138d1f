/*
 * Gathers crew members who share a race number into pilot, copilot and mechanic slots, based on
 * each member's rider function code.
 */
package com.galvimex.dakar.model.pilot

class PilotTeam(pilot: Pilot) {
    val number: String? = pilot.number
    var pilot: Pilot? = null
        private set
    var copilot: Pilot? = null
        private set
    var mechanic: Pilot? = null
        private set

    init {
        addPilot(pilot)
    }

    /**
     * Codes "1", "2" and "3" fill the three slots, and a repeated code replaces the earlier
     * member. A null or other code is ignored. The number always comes from the constructor's
     * pilot.
     */
    fun addPilot(pilot: Pilot) {
        pilot.riderFunc?.let {
            when (it) {
                "1" -> this.pilot = pilot
                "2" -> this.copilot = pilot
                "3" -> this.mechanic = pilot
            }
        }
    }
}
