/*
 * Carries one call order between screens as a Parcelable. writeToParcel writes the ten strings and
 * then callType, and the Parcel constructor reads them back in the same order. CREATOR, a
 * companion object, is what Android uses to rebuild the order from a parcel.
 */
package com.mitara.pro.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * A call order. userId is the caller (the order owner) and targetUserId the callee; account and
 * targetAccount are their IM accounts. callType is 1 for video and 2 for voice.
 */
class OrderBean() : Parcelable {
    var orderId: String? = null
    var userId: String? = null
    var targetUserId: String? = null
    var account: String? = null
    var targetAccount: String? = null
    var avatar: String? = null
    var nickname: String? = null
    var targetAvatar: String? = null
    var targetNickname: String? = null
    var balance: String? = null
    var callType: Int = 0

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    constructor(parcel: Parcel) : this() {
        // A Parcel holds no field names, so each read must match the write at the same position. A
        // field added in one place but not the other shifts every later value.
        orderId = parcel.readString()
        userId = parcel.readString()
        targetUserId = parcel.readString()
        account = parcel.readString()
        targetAccount = parcel.readString()
        avatar = parcel.readString()
        nickname = parcel.readString()
        targetAvatar = parcel.readString()
        targetNickname = parcel.readString()
        balance = parcel.readString()
        callType = parcel.readInt()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(orderId)
        parcel.writeString(userId)
        parcel.writeString(targetUserId)
        parcel.writeString(account)
        parcel.writeString(targetAccount)
        parcel.writeString(avatar)
        parcel.writeString(nickname)
        parcel.writeString(targetAvatar)
        parcel.writeString(targetNickname)
        parcel.writeString(balance)
        // callType goes last as an int, matching the final readInt.
        parcel.writeInt(callType)
    }

    override fun describeContents(): Int {
        // 0 means the parcel holds no file descriptors.
        return 0
    }

    /**
     * Named CREATOR so the Kotlin companion becomes the static CREATOR field that Parcelable
     * requires.
     */
    companion object CREATOR : Parcelable.Creator<OrderBean> {
        override fun createFromParcel(parcel: Parcel): OrderBean {
            return OrderBean(parcel)
        }

        override fun newArray(size: Int): Array<OrderBean?> {
            // Array slots start as null; the framework fills them.
            return arrayOfNulls(size)
        }
    }
}
