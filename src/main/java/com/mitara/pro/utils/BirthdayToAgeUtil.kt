package com.mitara.pro.utils

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

object BirthdayToAgeUtil {

    /**
     * Age in whole years for a "yyyy-MM-dd" birth date, counted up to today: a birthday not yet
     * reached this year takes one year off. A date that cannot be read gives "".
     */
    fun BirthdayToAge(birthDate: String?): String {
        val date = try {
            SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(birthDate ?: return "")
        } catch (e: Exception) {
            null
        } ?: return ""
        val birth = Calendar.getInstance().apply { time = date }
        val now = Calendar.getInstance()
        var age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR)
        val month = now.get(Calendar.MONTH) - birth.get(Calendar.MONTH)
        if (month < 0 || month == 0 && now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH)) {
            age--
        }
        return if (age < 0) "0" else age.toString()
    }
}
