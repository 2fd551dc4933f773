/*
 * Holds a banner's tab id, image, link and title; callers that omit title get "title".
 */
package com.mitara.pro.bean

import com.google.gson.annotations.SerializedName

data class BannerBean(@SerializedName("a") var tabId:Long,
                      @SerializedName("b") var imageUrl:String?,
                      @SerializedName("c") var linkAddress:String?,
                      @SerializedName("d") var title:String = "title")
