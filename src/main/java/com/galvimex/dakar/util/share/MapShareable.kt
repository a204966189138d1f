/*
 * Wraps one image URL as an image-type Shareable whose title and share URL are both empty strings.
 */
package com.galvimex.dakar.util.share

import com.galvimex.dakar.ui.sharing.SharingTypes

class MapShareable(val imageUrl: String) : Shareable {

    override val imageUrls: List<String>
        get() = listOf(imageUrl)

    override val shareType: SharingTypes
        get() = SharingTypes.IMAGE

    override val shareTitle: String
        get() = ""

    override val shareUrl: String
        get() = ""
}
