package com.mitara.pro.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * One entry of the home menu. type 1 is a tab of its own, 2 the hot row and 3 the recommended
 * row of the active tab. Serializable, so a list of them can go into fragment arguments.
 */
class HomeTabBean : Serializable {
    @SerializedName("a")
    var tabId: Int = 0

    @SerializedName("b")
    var tabName: String? = null

    @SerializedName("c")
    var type: Int = 0
}
