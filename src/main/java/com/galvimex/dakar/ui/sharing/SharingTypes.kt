package com.galvimex.dakar.ui.sharing

/**
 * Content types used for sharing
 *
 */
enum class SharingTypes(var stringType: String) {
    /**
     * stringType becomes the intent MIME type. Keep the constant order, because ShareData parcels
     * the ordinal.
     */
    TEXT("text/plain"),
    IMAGE("image/")
}
