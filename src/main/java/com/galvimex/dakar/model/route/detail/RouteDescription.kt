/*
 * Holds the text of a route day as Gson fills it from the content, chapo and title keys; outside
 * code can only read it.
 */
package com.galvimex.dakar.model.route.detail

import com.google.gson.annotations.SerializedName

class RouteDescription {

    /**
     * description of current day
     */
    @SerializedName("content")
    var content: String? = null
        private set

    @SerializedName("chapo")
    var teaser: String? = null
        private set

    @SerializedName("title")
    var title: String? = null
        private set
}
