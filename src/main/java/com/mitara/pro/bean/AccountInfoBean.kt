/*
 * Holds a user's pay and income balances, read by Gson from keys a, b and c; d and e are matched
 * by their own names.
 */
package com.mitara.pro.bean

import com.google.gson.annotations.SerializedName

data class AccountInfoBean(@SerializedName("a") var userId:Long,
                           @SerializedName("b") var payBalance:Long,
                           @SerializedName("c") var incomeBalance:Long,
                           var d: Long,
                           var e: Long)
