package com.mitara.pro.bean

/**
 * propId defaults to 0, so callers may pass only propName.
 */
data class PropBean(
        var propId: Int = 0,
        var propName: String
)
