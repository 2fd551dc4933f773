/*
 * Holds a user profile that Gson fills from JSON with short keys "f" to "r", and that Android can
 * also pass between components as a Parcelable. The user identity fields are inherited from
 * BaseUserInfoAbstract. writeToParcel writes the thirteen constructor fields and then passes the
 * parcel to the base class. The Parcel constructor, reached through CREATOR, reads those fields
 * back by position and then fills userId, userType, status, nickname and avatar.
 */
package com.mitara.pro.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.mitara.pro.bean.comm.BaseUserInfoAbstract

data class ProfileBean(
        /**性别 */
        @SerializedName("f")
        var gender: Int,
        /**签名 */
        @SerializedName("g")
        var intro: String?,
        /**年龄 */
        @SerializedName("h")
        var age: Int,
        /**视频，价格 */
        @SerializedName("i")
        var videoPrice: Int,
        /**音频价格 */
        @SerializedName("j")
        var voicePrice: Int,
        /**省份 */
        @SerializedName("k")
        var province: String?,
        /**城市 */
        @SerializedName("l")
        var city: String?,
        /**距离 */
        @SerializedName("m")
        var distance: String?,
        /**关注总数 */
        @SerializedName("n")
        var followTotal: Int,
        /**粉丝总数 */
        @SerializedName("o")
        var fansTotal: Int,
        /**当前用户是否关注对方 */
        @SerializedName("p")
        var attentionState: Int,
        /**备注 */
        @SerializedName("q")
        var remarks: String?,
        /**会话id */
        @SerializedName("r")
        var sessionId: String?
) : BaseUserInfoAbstract(), Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // These fields are written in constructor order, then the base fields. The Parcel
        // constructor reads them back by position, so any added, removed or reordered field must
        // change there too.
        parcel.writeInt(gender)
        parcel.writeString(intro)
        parcel.writeInt(age)
        parcel.writeInt(videoPrice)
        parcel.writeInt(voicePrice)
        parcel.writeString(province)
        parcel.writeString(city)
        parcel.writeString(distance)
        parcel.writeInt(followTotal)
        parcel.writeInt(fansTotal)
        parcel.writeInt(attentionState)
        parcel.writeString(remarks)
        parcel.writeString(sessionId)
        // The Parcel constructor reads userId, userType, status, nickname and avatar after its
        // thirteen reads. The base write must therefore produce exactly that sequence, or every
        // later value lands in the wrong property.
        super.writeToParcel(parcel, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readString(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readString(),
            parcel.readString()) {
        // If the stored value is null or of another type, the safe casts give null instead of
        // throwing. A type mismatch then shows up as missing data rather than a crash.
        userId = parcel.readValue(Long::class.java.classLoader) as? Long
        userType = parcel.readValue(Int::class.java.classLoader) as? Int
        status = parcel.readValue(Int::class.java.classLoader) as? Int
        nickname = parcel.readString()
        avatar = parcel.readString()
    }

    /**
     * Naming the companion CREATOR exposes the static CREATOR field through which Android rebuilds
     * instances. newArray returns slots that are all null for the caller to fill.
     */
    companion object CREATOR : Parcelable.Creator<ProfileBean> {
        override fun createFromParcel(parcel: Parcel): ProfileBean {
            return ProfileBean(parcel)
        }

        override fun newArray(size: Int): Array<ProfileBean?> {
            return arrayOfNulls(size)
        }
    }
}
