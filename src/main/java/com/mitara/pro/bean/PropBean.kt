package com.mitara.pro.bean

/**
 * a (prop id) defaults to 0, so callers may pass only b (prop name).
 */
data class PropBean(
        var a: Int = 0,
        var b: String
)
