/*
 * Describes an image that Gson fills from keys "a" to "c" and that Android can pass as a
 * Parcelable. writeToParcel stores the id, url and type as a long, a string and an int. The Parcel
 * constructor, reached through CREATOR, reads them back in that same order.
 */
package com.mitara.pro.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class ResourcesBean (
        /**图片id */
        @SerializedName("a")
        var imageId: Long,
        /**图片url */
        @SerializedName("b")
        var imageUrl: String?,
        /**图片 类型 */
        @SerializedName("c")
        var resourceType: Int
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(imageId)
        parcel.writeString(imageUrl)
        parcel.writeInt(resourceType)
    }

    /**
     * The reads must mirror writeToParcel exactly in type and order; a null url comes back as
     * null.
     */
    constructor(parcel: Parcel) : this(
            parcel.readLong(),
            parcel.readString(),
            parcel.readInt())

    companion object CREATOR : Parcelable.Creator<ResourcesBean> {
        override fun createFromParcel(parcel: Parcel): ResourcesBean {
            return ResourcesBean(parcel)
        }

        override fun newArray(size: Int): Array<ResourcesBean?> {
            return arrayOfNulls(size)
        }
    }

}
