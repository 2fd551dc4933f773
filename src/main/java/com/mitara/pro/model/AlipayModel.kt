/*
 * Serializable holder for one nullable String, a, which starts as null.
 */
package com.mitara.pro.model

import java.io.Serializable

class AlipayModel : Serializable {
    var a: String? = null
}
