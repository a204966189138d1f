/*
 * Pairs a list item with an int tag that tells what kind it is.
 */
package com.galvimex.dakar.model

class TypedItem(val type: Int, val item: Any) {

    companion object {
        const val TYPE_NEWS = 1
        const val TYPE_VIDEOS = 2
        const val TYPE_STAGE = 3
        const val TYPE_AD = 1000
    }
}
