/*
 * Serializable holder for two optional strings, both null until set.
 */
package com.mitara.pro.bean

import java.io.Serializable

class PushExtraBean : Serializable {
    var a: String? = null
    var b: String? = null

}
