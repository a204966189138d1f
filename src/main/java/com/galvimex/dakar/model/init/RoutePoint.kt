/*
 * One numbered stage point with x and y coordinates; missing keys leave number 0 and coordinates
 * 0f.
 */
package com.galvimex.dakar.model.init

import com.google.gson.annotations.SerializedName

class RoutePoint {

    @SerializedName("number")
    var number: Int = 0
        private set

    @SerializedName("x")
    var x: Float = 0f
        private set

    @SerializedName("y")
    var y: Float = 0f
        private set

}
