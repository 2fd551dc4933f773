/*
 * Describes one gift that Gson fills from single-letter JSON keys. Serializable lets it be stored
 * or passed whole. The select flag has no SerializedName, so Gson matches it by its field name. It
 * starts as false for local selection state.
 */
package com.mitara.pro.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class GiftsBean : Serializable {

    /**
     * 礼物id
     */
    @SerializedName("a")
    var id = 0

    @SerializedName("b")
    var price = 0

    @SerializedName("c")
    var giftName: String? = null

    /**
     * 大图
     */
    @SerializedName("d")
    var bigPic: String? = null

    /**
     * 小图
     */
    @SerializedName("e")
    var thumbPic: String? = null

    @SerializedName("f")
    var svgUrl: String? = null

    /**
     * 礼物类型
     */
    @SerializedName("g")
    var giftType = 0

    /**
     * 是否选中
     */
    var select = false
}
