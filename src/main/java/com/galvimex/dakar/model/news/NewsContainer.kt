/*
 * Holds a parsed feed response: its update marker and its news, with a missing list read as empty.
 */
package com.galvimex.dakar.model.news

import com.google.gson.annotations.SerializedName

class NewsContainer {

    @SerializedName("lastupdate")
    var lastUpdate: String? = null
        private set

    @SerializedName("flux")
    private var newses: List<News>? = null

    val newsList: List<News>
        get() = newses ?: emptyList()
}
