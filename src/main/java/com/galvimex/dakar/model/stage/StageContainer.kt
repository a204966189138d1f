/*
 * Gson-mapped wrapper with a selected index and the stage list from the "flux" key, never null to
 * callers.
 */
package com.galvimex.dakar.model.stage

import com.google.gson.annotations.SerializedName

class StageContainer {
    @SerializedName("selected_index") var selectedIndex : Int = 0
        private set

    @SerializedName("flux") private var stageList : List<Stage>? = null
    val stages : List<Stage>
        get() = stageList ?: emptyList()
}
