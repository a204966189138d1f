/*
 * Lists the title, URL, image URLs and share type that the sharing flow reads from an item.
 */
package com.galvimex.dakar.util.share

import com.galvimex.dakar.ui.sharing.SharingTypes

interface Shareable {

    val shareTitle: String

    val shareUrl: String

    val imageUrls: List<String?>

    val shareType: SharingTypes
}
