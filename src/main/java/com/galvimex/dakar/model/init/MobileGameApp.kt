/*
 * Holds the Android entry, read from the "android" key, of the mobile game app object.
 */
package com.galvimex.dakar.model.init

import com.google.gson.annotations.SerializedName

class MobileGameApp {

    @SerializedName("android")
    var mobileGameAppUrl: String? = null
        private set
}
