/*
 * Maps a gallery JSON whose flux array lists entries with id, title, first image url and creation
 * time; any field absent from the JSON stays null.
 */
package com.galvimex.dakar.model.image

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class Gallery : Serializable {

    @SerializedName("flux")
    val images: List<Item>? = null

    class Item : Serializable {
        @SerializedName("id")
        val id: String? = null

        @SerializedName("title")
        val title: String? = null

        @SerializedName("first_img_url")
        val imageUrl: String? = null

        @SerializedName("createtime")
        val createTime: String? = null
    }
}
