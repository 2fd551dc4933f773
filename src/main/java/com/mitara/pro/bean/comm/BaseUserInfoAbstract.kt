/*
 * Holds a user's id, type, status, nickname and avatar. Gson fills it from the single-letter JSON
 * keys, and it moves between Android components as a Parcelable or Serializable. The parcel
 * constructor reads the fields in the same order that writeToParcel writes them. The CREATOR
 * companion rebuilds instances through that constructor.
 */
package com.mitara.pro.bean.comm

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.io.Serializable

open class BaseUserInfoAbstract() : Parcelable, Serializable {
    @SerializedName("a")
    var userId: Long? = null

    //用户类型
    @SerializedName("b")
    var userType: Int? = null

    @SerializedName("c")
    var status: Int? = null

    @SerializedName("d")
    var nickname: String? = null

    @SerializedName("e")
    var avatar: String? = null


    /**
     * The boxed fields go through readValue and writeValue, so a null id, type or status survives
     * the round trip. Reordering either side would shift every later field.
     */
    constructor(parcel: Parcel) : this() {
        userId = parcel.readValue(Long::class.java.classLoader) as? Long
        userType = parcel.readValue(Int::class.java.classLoader) as? Int
        status = parcel.readValue(Int::class.java.classLoader) as? Int
        nickname = parcel.readString()
        avatar = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(userId)
        parcel.writeValue(userType)
        parcel.writeValue(status)
        parcel.writeString(nickname)
        parcel.writeString(avatar)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<BaseUserInfoAbstract> {
        override fun createFromParcel(parcel: Parcel): BaseUserInfoAbstract {
            return BaseUserInfoAbstract(parcel)
        }

        override fun newArray(size: Int): Array<BaseUserInfoAbstract?> {
            return arrayOfNulls(size)
        }
    }

}
