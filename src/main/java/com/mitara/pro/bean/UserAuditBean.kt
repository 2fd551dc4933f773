/*
 * Holds five nullable audit flags that Gson maps from keys a to e, and makes them Parcelable so
 * they can pass between Android components. writeToParcel writes the flags in a fixed order with
 * writeValue, and the Parcel constructor reads them back in that same order, so the two lists must
 * change together. CREATOR builds each instance from a parcel through that constructor.
 */
package com.mitara.pro.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class UserAuditBean() : Parcelable {
    @SerializedName("a")
    var auditNickname: Int? = null

    @SerializedName("b")
    var auditAvatar: Int? = null

    @SerializedName("c")
    var auditIntro: Int? = null

    @SerializedName("d")
    var auditBirthday: Int? = null


    @SerializedName("e")
    var auditGender: Int? = null

    constructor(parcel: Parcel) : this() {
        // readValue returns a written null as null, and the safe cast also gives null for any
        // value that is not an Int.
        auditNickname = parcel.readValue(Int::class.java.classLoader) as? Int
        auditAvatar = parcel.readValue(Int::class.java.classLoader) as? Int
        auditIntro = parcel.readValue(Int::class.java.classLoader) as? Int
        auditBirthday = parcel.readValue(Int::class.java.classLoader) as? Int
        auditGender = parcel.readValue(Int::class.java.classLoader) as? Int
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(auditNickname)
        parcel.writeValue(auditAvatar)
        parcel.writeValue(auditIntro)
        parcel.writeValue(auditBirthday)
        parcel.writeValue(auditGender)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<UserAuditBean> {
        override fun createFromParcel(parcel: Parcel): UserAuditBean {
            return UserAuditBean(parcel)
        }

        override fun newArray(size: Int): Array<UserAuditBean?> {
            return arrayOfNulls(size)
        }
    }

}
