/*
 * Gson deserializer that maps a social feed entry to the SocialItem subtype named by its
 * content_type field. Non-object JSON and unrecognised types become UnknownSocialItem instead of
 * throwing, so one odd entry does not fail a whole list. Recognised types are handed back to the
 * Gson context with the concrete class, which fills in that subtype's fields.
 */
package com.galvimex.dakar.api.deserializer

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.galvimex.dakar.model.social.SocialFacebookItem
import com.galvimex.dakar.model.social.SocialInstagramItem
import com.galvimex.dakar.model.social.SocialItem
import com.galvimex.dakar.model.social.SocialTwitterItem
import com.galvimex.dakar.model.social.UnknownSocialItem
import java.lang.reflect.Type

class SocialItemDeserializer : JsonDeserializer<SocialItem> {

    override fun deserialize(
        json: JsonElement, typeOfT: Type, context: JsonDeserializationContext
    ): SocialItem {
        return when {
            json.isJsonObject -> getItem(context, json.asJsonObject)
            else -> UnknownSocialItem()
        }
    }

    /**
     * Dispatches on content_type, matched case-sensitively. A missing, non-text or unrecognised
     * value yields UnknownSocialItem rather than an error.
     */
    fun getItem(context: JsonDeserializationContext, json: JsonObject): SocialItem {
        // takeIf guards asString, which would throw on an array or object; an explicit JSON null
        // is a JsonNull, not a primitive, so it also reaches else.
        return when (json.get("content_type")?.takeIf { it.isJsonPrimitive }?.asString) {
            // For example, {"content_type":"twitter"} becomes a SocialTwitterItem, while "Twitter"
            // matches nothing and becomes UnknownSocialItem.
            TYPE_FACEBOOK -> context.deserialize<SocialItem>(json, SocialFacebookItem::class.java)
            TYPE_INSTAGRAM -> context.deserialize<SocialItem>(json, SocialInstagramItem::class.java)
            TYPE_TWITTER -> context.deserialize<SocialItem>(json, SocialTwitterItem::class.java)
            else -> UnknownSocialItem()
        }
    }

    companion object {
        /**
         * These are the only content_type values recognised; changing one changes which server
         * payloads map to a concrete type.
         */
        const val TYPE_FACEBOOK = "facebook"
        const val TYPE_INSTAGRAM = "instagram"
        const val TYPE_TWITTER = "twitter"
    }
}
