/*
 * Holds the map ratio and the stage points parsed from the "stages" array; findPoint looks a point
 * up by number.
 */
package com.galvimex.dakar.model.init

import com.google.gson.annotations.SerializedName

class Route {

    @SerializedName("map_ratio_android")
    var mapRatio: Float? = null
        private set

    @SerializedName("stages")
    private var points: List<RoutePoint>? = null

    /**
     * Linear scan returning the first match, so duplicate numbers resolve to the earliest; a null
     * list or no match gives null.
     */
    fun findPoint(pointNumber: Int): RoutePoint? {
        points?.let { points ->
            for (point in points) {
                if (point.number == pointNumber) {
                    return point
                }
            }
        }
        return null
    }
}
