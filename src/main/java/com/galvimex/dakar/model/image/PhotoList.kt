package com.galvimex.dakar.model.image

import com.google.gson.annotations.SerializedName

class PhotoList {

    @SerializedName("flux")
    private val pictureList: List<Image>? = null

    @SerializedName("info")
    private val info: Info? = null

    var stageId: String? = null

    /**
     * Both getters return empty lists instead of null when their keys are absent.
     */
    val stages: List<Stage>
        get() = (info?.stages) ?: emptyList()

    val images: List<Image>
        get() = pictureList ?: emptyList()

    class Info {

        @SerializedName("allStages")
        val stages: List<Stage>? = null
    }
}
