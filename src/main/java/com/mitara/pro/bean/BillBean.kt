/*
 * Holds one bill record that Gson fills from single-letter JSON keys "a" to "n". It also
 * implements Parcelable, so it can be passed through a Parcel: writeToParcel writes the fields and
 * the Parcel constructor reads them back in the same order. The CREATOR companion routes reads to
 * that constructor.
 */
package com.mitara.pro.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class BillBean(
    // 编号
    @SerializedName("a")
    val billId: Long,

    // 用户昵称
    @SerializedName("b")
    val nickname: String?,

    // 用户头像
    @SerializedName("c")
    val avatar: String?,

    // 操作昵称
    @SerializedName("d")
    val targetNickname: String?,

    // 操作头像
    @SerializedName("e")
    val targetAvatar: String?,

    // 流水号
    @SerializedName("f")
    val billNumber: String?,

    // 操作方式
    @SerializedName("g")
    val operationType: Int,

    // 交易方式
    @SerializedName("h")
    val transactionType: Int,

    // 虚拟币
    @SerializedName("i")
    val diamonds: Int,

    // 时长
    @SerializedName("j")
    val callTime: Int,

    // 支付类型
    @SerializedName("k")
    val payType: Int,

    // 金额
    @SerializedName("l")
    val price: Long,

    // 提现状态
    @SerializedName("m")
    val withdrawalState: Int,

    // 创建时间
    @SerializedName("n")
    val createTime: String?
) : Parcelable {
    /**
     * Reads fields strictly in the order writeToParcel writes them: a Long, five Strings, five
     * Ints, a Long, an Int, then a String. Reordering, adding or retyping a field on only one side
     * shifts every later read and yields wrong values.
     */
    constructor(parcel: Parcel) : this(
        parcel.readLong(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readLong(),
        parcel.readInt(),
        parcel.readString()
    )

    /**
     * This write order is the wire format for the Parcel constructor, so any change here must be
     * mirrored there.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(billId)
        parcel.writeString(nickname)
        parcel.writeString(avatar)
        parcel.writeString(targetNickname)
        parcel.writeString(targetAvatar)
        parcel.writeString(billNumber)
        parcel.writeInt(operationType)
        parcel.writeInt(transactionType)
        parcel.writeInt(diamonds)
        parcel.writeInt(callTime)
        parcel.writeInt(payType)
        parcel.writeLong(price)
        parcel.writeInt(withdrawalState)
        parcel.writeString(createTime)
    }

    /**
     * Zero says the written contents carry no special objects such as file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android finds this Creator through the static CREATOR field when it rebuilds a BillBean from
     * a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<BillBean> {
        override fun createFromParcel(parcel: Parcel): BillBean {
            return BillBean(parcel)
        }

        /**
         * Returns an array of the given size filled with nulls; the framework fills in the
         * elements itself.
         */
        override fun newArray(size: Int): Array<BillBean?> {
            return arrayOfNulls(size)
        }
    }
}
