/*
 * Wraps one string from the one_trust block, the preference center schema URL, null when absent.
 */
package com.galvimex.dakar.model.init

import com.google.gson.annotations.SerializedName

class OneTrustData {

    @SerializedName("preference_center_schema_url")
    var preferenceCenterSchemaUrl: String? = null
        private set
}
