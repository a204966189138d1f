/*
 * Represents a Facebook post parsed by Gson and maps its fields onto the shared SocialItem
 * getters, so feed code can treat every network alike. The author name and avatar come from the
 * nested From object and are null when "from" is absent.
 */
package com.galvimex.dakar.model.social

import com.google.gson.annotations.SerializedName

class SocialFacebookItem(
        @SerializedName("date")
        val date: Long = 0,

        @SerializedName("facebook_id")
        val facebookId: String? = null,

        @SerializedName("from")
        val from: From? = null,

        @SerializedName("image")
        val image: String? = null,

        @SerializedName("link")
        val link: String? = null,

        @SerializedName("message")
        val message: String? = null,

        @SerializedName("type")
        val type: String? = null
) : SocialItem() {

    override fun getImageContent(): String? = image

    override fun getUserPhoto(): String? = from?.avatarUrl

    override fun getTextMessage(): String? = message

    override fun getAuthorName(): String? = from?.name

    override fun getPublishedTime(): Long = date

    override fun getFeedType(): Type = Type.FACEBOOK

    /**
     * The match is exact and case-sensitive, so only a type of "video" counts.
     */
    override fun isVideo(): Boolean = type == TYPE_VIDEO

    /**
     * Facebook posts carry no user handle here, so callers must expect null.
     */
    override fun getUserName(): String? = null

    class From(
            @SerializedName("avatar_url")
            val avatarUrl: String? = null,

            @SerializedName("id")
            val id: String? = null,

            @SerializedName("name")
            val name: String? = null
    )

    companion object {
        const val TYPE_VIDEO = "video"
    }
}
