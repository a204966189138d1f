package com.galvimex.dakar.util

import android.text.util.Linkify
import android.widget.TextView
import com.galvimex.dakar.model.social.SocialItem
import java.util.regex.Pattern

/**
 * Makes the web addresses, @mentions and #hashtags of a post's text clickable, each mention and
 * hashtag pointing at its page on the post's own network.
 */
object SocialUtils {

    private val MENTION = Pattern.compile("@([A-Za-z0-9_.]+)")
    private val HASHTAG = Pattern.compile("#([\\p{L}\\p{N}_]+)")

    /**
     * The network whose pages the post's mentions and hashtags link to.
     */
    fun getTypeFeed(item: SocialItem): SocialItem.Type = item.getFeedType()

    fun addLinks(textView: TextView, type: SocialItem.Type) {
        Linkify.addLinks(textView, Linkify.WEB_URLS)
        val (mentionUrl, hashtagUrl) = when (type) {
            SocialItem.Type.TWITTER ->
                "https://twitter.com/" to "https://twitter.com/hashtag/"
            SocialItem.Type.INSTAGRAM ->
                "https://www.instagram.com/" to "https://www.instagram.com/explore/tags/"
            SocialItem.Type.FACEBOOK ->
                "https://www.facebook.com/" to "https://www.facebook.com/hashtag/"
            else -> return
        }
        // The link is the network's address followed by the name without its @ or #.
        val nameOnly = Linkify.TransformFilter { match, _ -> match.group(1) }
        Linkify.addLinks(textView, MENTION, mentionUrl, null, nameOnly)
        Linkify.addLinks(textView, HASHTAG, hashtagUrl, null, nameOnly)
    }
}
