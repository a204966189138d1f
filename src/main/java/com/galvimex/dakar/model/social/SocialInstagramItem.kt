/*
 * Represents an Instagram post parsed by Gson, mapping its nested user and image objects onto the
 * SocialItem getters. Both the handle and the full name come from From, so one item can show both.
 */
package com.galvimex.dakar.model.social

import com.google.gson.annotations.SerializedName

class SocialInstagramItem(
        @SerializedName("date")
        val date: Long = 0,

        @SerializedName("description")
        val description: String? = null,

        @SerializedName("from")
        val from: From? = null,

        @SerializedName("images")
        val images: Images? = null,

        @SerializedName("link")
        val link: String? = null,

        @SerializedName("type")
        val type: String? = null
) : SocialItem() {

    /**
     * The chain images, then standard_resolution, then url yields null as soon as any level is
     * missing.
     */
    override fun getImageContent(): String? = images?.standard?.url

    /**
     * This is the account handle, unlike getAuthorName, which returns the full display name.
     */
    override fun getUserName(): String? = from?.username

    override fun getUserPhoto(): String? = from?.profilePicture

    override fun getTextMessage(): String? = description

    override fun getAuthorName(): String? = from?.fullName

    override fun getPublishedTime(): Long = date

    override fun getFeedType(): Type = Type.INSTAGRAM

    /**
     * The comparison is exact: only a type of "video" marks the post as a video.
     */
    override fun isVideo(): Boolean = type == TYPE_VIDEO

    class From(
            @SerializedName("full_name")
            val fullName: String? = null,

            @SerializedName("profile_picture")
            val profilePicture: String? = null,

            @SerializedName("username")
            val username: String? = null
    )

    class Images(
            @SerializedName("standard_resolution")
            val standard: Image? = null
    )

    /**
     * Height and width are parsed, but none of the getters in this class read them.
     */
    class Image(
            @SerializedName("height")
            val height: Int = 0,

            @SerializedName("url")
            val url: String? = null,

            @SerializedName("width")
            val width: Int = 0
    )

    companion object {
        val TYPE_VIDEO = "video"
    }
}
