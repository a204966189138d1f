/*
 * Holds pilots grouped by key, with index giving the order. pilots flattens the groups in that
 * order, and a key missing from the map adds nothing.
 */
package com.galvimex.dakar.model.pilot

import com.google.gson.annotations.SerializedName

class PilotContainer {

    @SerializedName("flux")
    var data: Map<String, List<Pilot>>? = null
        private set

    @SerializedName("index")
    var index: List<String>? = null
        private set

    val pilots: List<Pilot>
        get() {
            return arrayListOf<Pilot>().apply {
                index?.forEach { addAll(data?.get(it) ?: emptyList<Pilot>()) }
            }
        }
}
