package com.mitara.pro.bean

import java.io.Serializable

/**
 * One entry of the home menu. type 1 is a tab of its own, 2 the hot row and 3 the recommended
 * row of the active tab. Serializable, so a list of them can go into fragment arguments.
 */
class HomeTabBean : Serializable {
    var tabId: Int = 0
    var tabName: String? = null
    var type: Int = 0
}
