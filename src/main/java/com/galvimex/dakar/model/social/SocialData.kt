package com.galvimex.dakar.model.social

import com.google.gson.annotations.SerializedName

class SocialData {

    /**
     * Read through getSocialItems, which turns an absent "posts" key into an empty list.
     */
    @SerializedName("posts")
    private var socialPosts: List<SocialItem>? = null

    /**
     * List of the posts
     */
    fun getSocialItems(): List<SocialItem> = socialPosts ?: emptyList()
}
