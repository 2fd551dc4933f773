/*
 * Holds a bank's title and image url, read from JSON keys a and b, and can be passed in a Parcel.
 */
package com.mitara.pro.bean

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class BankBean(
    @SerializedName("a") val title:String?,
    @SerializedName("b") val imageUrl:String?
): Parcelable {
    /**
     * Reads the two strings in the same order writeToParcel writes them, title then imageUrl;
     * swapping either side would swap the fields.
     */
    constructor(parcel: Parcel) : this(parcel.readString(), parcel.readString())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(imageUrl)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<BankBean> {
        override fun createFromParcel(parcel: Parcel): BankBean {
            return BankBean(parcel)
        }

        override fun newArray(size: Int): Array<BankBean?> {
            return arrayOfNulls(size)
        }
    }
}
