package com.galvimex.dakar.model.route.detail

import com.google.gson.annotations.SerializedName

/**
 * Wrapper for the "flux" key; routeData stays null when that key is missing.
 */
class RouteDetailContainer {

    /**
     * Data about route day and stage
     */
    @SerializedName("flux")
    var routeData: RouteDetailData? = null
        private set
}
