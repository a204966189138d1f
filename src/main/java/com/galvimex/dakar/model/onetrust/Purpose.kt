/*
 * Holds one consent purpose that Gson parses, with its per-language texts nested in Language. The
 * flags compare transactionStatus and status against the shared active status value, and name
 * picks the localized label.
 */
package com.galvimex.dakar.model.onetrust

import com.google.gson.annotations.SerializedName
import com.galvimex.dakar.util.AppUtils
import com.galvimex.dakar.util.OneTrustUtils

class Purpose {

    @SerializedName("DefaultConsentStatus")
    var defaultConsentStatus: String? = null
        private set

    @SerializedName("Description")
    var description: String? = null
        private set

    @SerializedName("ExternalReference")
    var externalReference: String? = null
        private set

    @SerializedName("Id")
    var id: String? = null
        private set

    @SerializedName("Label")
    var label: String? = null
        private set

    @SerializedName("Languages")
    var languages: List<Language>? = null
        private set

    @SerializedName("PurposeType")
    var purposeType: String? = null
        private set

    @SerializedName("Status")
    var status: String? = null
        private set

    /**
     * Unlike the other fields, this one has a public setter, so it can change after parsing;
     * isActive and statusUndefined read it.
     */
    @SerializedName("TransactionStatus")
    var transactionStatus: String? = null

    val isActive: Boolean
        get() = transactionStatus == OneTrustUtils.ACTIVE_STATUS

    val isActiveStatus: Boolean
        get() = status == OneTrustUtils.ACTIVE_STATUS

    /**
     * True for null and for an empty string alike.
     */
    val statusUndefined: Boolean
        get() = transactionStatus.isNullOrEmpty()

    // Name in the current locale, or in the default language when a language code is missing
    val name: String?
        get() = languages?.firstOrNull {
            // An entry that has a language code matches only when that code contains the current
            // locale, whatever its default flag says. The first match wins, and no match gives
            // null.
            it.language?.contains(AppUtils.locale) ?: it.default
        }?.name

    class Language {

        @SerializedName("Default")
        var default: Boolean = false
            private set

        @SerializedName("Description")
        var description: String? = null
            private set

        @SerializedName("Language")
        var language: String? = null
            private set

        @SerializedName("Name")
        var name: String? = null
            private set

    }

}
