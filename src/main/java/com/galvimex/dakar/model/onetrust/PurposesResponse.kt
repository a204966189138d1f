/*
 * Top-level Gson response holding the list of consent purposes.
 */
package com.galvimex.dakar.model.onetrust

import com.google.gson.annotations.SerializedName

class PurposesResponse {

    @SerializedName("Purposes")
    val purposes = listOf<Purpose>()
}
