/*
 * Gives a common read interface over posts from several networks, and getFeedType tells callers
 * which network an item came from.
 */
package com.galvimex.dakar.model.social

abstract class SocialItem {

    abstract fun getImageContent(): String?

    abstract fun getUserName(): String?

    abstract fun getUserPhoto(): String?

    abstract fun getTextMessage(): String?

    abstract fun getAuthorName(): String?

    abstract fun getPublishedTime(): Long

    abstract fun getFeedType(): Type

    /**
     * Subclasses that do not override this never report a video.
     */
    open fun isVideo(): Boolean = false

    enum class Type {
        FACEBOOK, TWITTER, INSTAGRAM, UNKNOWN
    }
}
