/*
 * Represents a tweet parsed by Gson and maps it onto SocialItem. The images and videos lists stay
 * private and are exposed only through getImageContent and isVideo.
 */
package com.galvimex.dakar.model.social

import com.google.gson.annotations.SerializedName

class SocialTwitterItem(
        @SerializedName("date")
        val date: Long = 0,

        @SerializedName("from")
        val from: From? = null,

        @SerializedName("images")
        private val imageList: List<String>? = null,

        @SerializedName("message")
        val message: String? = null,

        @SerializedName("twitter_id")
        val twitterId: String? = null,

        @SerializedName("videos")
        private val videos: List<String>? = null

) : SocialItem() {

    /**
     * Only the first image is shown, and the result is null when the list is null or empty.
     */
    override fun getImageContent(): String? = imageList?.firstOrNull()

    /**
     * Always null, because no handle is parsed for tweets.
     */
    override fun getUserName(): String? = null

    override fun getUserPhoto(): String? = from?.avatarUrl

    override fun getTextMessage(): String? = message

    override fun getAuthorName(): String? = from?.name

    override fun getPublishedTime(): Long = date

    override fun getFeedType(): Type = Type.TWITTER

    /**
     * A tweet counts as a video when the videos list has at least one entry.
     */
    override fun isVideo(): Boolean = !videos.isNullOrEmpty()

    /**
     * Unlike the other networks, the author id here is a Long, defaulting to 0.
     */
    class From(

            @SerializedName("avatar_url")
            val avatarUrl: String? = null,

            @SerializedName("id")
            val id: Long = 0,

            @SerializedName("name")
            val name: String? = null
    )
}
