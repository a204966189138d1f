/*
 * Wraps the route list response, giving an empty list when "flux" is missing and position 0 when
 * "selected" is missing.
 */
package com.galvimex.dakar.model.route

import com.google.gson.annotations.SerializedName

class RouteContainer {

    @SerializedName("flux")
    private var routeList: List<Route>? = null

    @SerializedName("selected")
    private var selected: Int? = null

    val selectedPosition: Int
        get() = selected ?: 0

    val routes: List<Route> get() = routeList ?: emptyList()
}
