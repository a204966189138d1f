package com.galvimex.dakar.util

object WordUtils {

    /**
     * Upper-cases the first letter of every whitespace-separated word and leaves the other letters
     * as they are, e.g. "paul dupont" gives "Paul Dupont". Null gives null.
     */
    fun capitalize(text: String?): String? {
        if (text.isNullOrEmpty()) return text
        val result = StringBuilder(text.length)
        var atWordStart = true
        for (c in text) {
            result.append(if (atWordStart) c.titlecaseChar() else c)
            atWordStart = c.isWhitespace()
        }
        return result.toString()
    }
}
