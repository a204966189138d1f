/*
 * Wraps the countries_base_url string from the pilots block; null when the key is missing.
 */
package com.galvimex.dakar.model.init

import com.google.gson.annotations.SerializedName

class PilotConfig {

    @SerializedName("countries_base_url")
    var countriesBaseUrl: String? = null
        private set
}
