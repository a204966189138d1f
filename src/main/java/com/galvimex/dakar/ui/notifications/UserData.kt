package com.galvimex.dakar.ui.notifications

import com.google.gson.annotations.SerializedName

/**
 * Gson model for a user's email, city and two Boolean flags, mapped by the serialized names shown.
 */
data class UserData(
    @field:SerializedName("email") val email: String?,
    @field:SerializedName("city") val city: String?,
    @field:SerializedName("editor") val editor: Boolean,
    @field:SerializedName("partner") val partner: Boolean
)
