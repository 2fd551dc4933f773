/*
 * Carries a diamond amount as a string, which Gson maps from key "a".
 */
package com.mitara.pro.bean

import com.google.gson.annotations.SerializedName

class SendGratuityBean constructor(
	@SerializedName("a")
	var diamonds: String?,
)
