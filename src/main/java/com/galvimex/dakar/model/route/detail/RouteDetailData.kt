package com.galvimex.dakar.model.route.detail

import com.google.gson.annotations.SerializedName

/**
 * Both parts are optional; either stays null if the response omits its key.
 */
class RouteDetailData {

    /**
     * Textual description about a route
     */
    @SerializedName("desc")
    var description: RouteDescription? = null
        private set

    /**
     * Information about particular route day
     */
    @SerializedName("stage")
    var stage: RouteDetailStage? = null
        private set
}
