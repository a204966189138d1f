/*
 * A placeholder post of type UNKNOWN whose getters all return null or 0 and whose isVideo keeps
 * the false default.
 */
package com.galvimex.dakar.model.social

class UnknownSocialItem : SocialItem() {

    override fun getFeedType(): Type = Type.UNKNOWN

    override fun getAuthorName(): String? = null

    override fun getImageContent(): String? = null

    override fun getPublishedTime(): Long = 0

    override fun getTextMessage(): String? = null

    override fun getUserName(): String? = null

    override fun getUserPhoto(): String? = null

}
