/*
 * Gson-mapped race stage with a name, number and tag, set by Gson through reflection and read-only
 * to other code.
 */
package com.galvimex.dakar.model.stage

import com.google.gson.annotations.SerializedName

class Stage {

    @SerializedName("name") var name: String? = null
        private set

    @SerializedName("num") var num: Int = 0
        private set

    @SerializedName("tag") var tag: String? = null
        private set

    /**
     * Two stages are equal when their tags match, so all stages without a tag equal each other,
     * and hashCode agrees.
     */
    override fun equals(other: Any?): Boolean = (this === other)
            || (other is Stage && this.tag == other.tag)

    override fun hashCode(): Int {
        return tag?.hashCode() ?: 0
    }
}
