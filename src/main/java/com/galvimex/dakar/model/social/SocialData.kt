package com.galvimex.dakar.model.social

import com.google.gson.annotations.SerializedName

class SocialData {

    /**
     * Read through socialItems, which turns an absent "posts" key into an empty list.
     */
    @SerializedName("posts")
    private var socialPosts: List<SocialItem>? = null

    /**
     * List of the posts
     */
    val socialItems: List<SocialItem> get() = socialPosts ?: emptyList()
}
