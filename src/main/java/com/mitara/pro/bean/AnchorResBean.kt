/*
 * Holds one anchor resource, with its id, url, apply state, type and a check flag, and can travel
 * in a Parcel. Gson fills the first four from keys a to d. The parcel constructor must read the
 * fields in the exact order writeToParcel writes them, or values shift into the wrong fields.
 */
package com.mitara.pro.bean

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

class AnchorResBean(
    @SerializedName("a") var resId: Long,
    @SerializedName("b") var resUrl: String?,
    @SerializedName("c") var applyState: Int,
    @SerializedName("d") var resourceType: Int,
    var check: Boolean
) : Parcelable {
    /**
     * Reads back in writeToParcel's order: long, string, int, int, byte.
     */
    constructor(parcel: Parcel) : this(
        parcel.readLong(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readByte() != 0.toByte()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(resId)
        parcel.writeString(resUrl)
        parcel.writeInt(applyState)
        parcel.writeInt(resourceType)
        // Parcel has no boolean writer here, so check is stored as byte 1 or 0.
        parcel.writeByte(if (check) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AnchorResBean> {
        override fun createFromParcel(parcel: Parcel): AnchorResBean {
            return AnchorResBean(parcel)
        }

        override fun newArray(size: Int): Array<AnchorResBean?> {
            return arrayOfNulls(size)
        }
    }
}
