/*
 * Carries a temporary access key id, key secret and security token, which Gson maps from the JSON
 * keys a, b and c.
 */
package com.mitara.pro.bean.comm

import com.google.gson.annotations.SerializedName

class STSTokenBean {

    @SerializedName("a")
    var accessKeyId: String? = null

    @SerializedName("b")
    var accessKeySecret: String? = null

    @SerializedName("c")
    var securityToken: String? = null

}
