/*
 * Stateless text helpers for display and parsing: random numbers as strings, dotted version
 * comparison, amount abbreviation, code-to-label lookup, regex keyword highlighting, lenient JSON
 * parsing, and masking or space removal. No method keeps state or calls another, so each works
 * alone and in any order.
 */
package com.mitara.pro.utils

import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan

import com.alibaba.fastjson.JSON

import java.math.BigDecimal
import java.util.Random
import java.util.regex.Pattern

import unnamed.zf

object StringUtils {
    /**
     * 获取指定范围内的随机整数
     *
     * @param max 最大值
     * @param min 最小值
     * @return 随机数
     */
    @JvmStatic
    @zf fun getRandom(max: Int, min: Int): String {
        // nextInt needs max above zero and yields 0..max-1; the modulo folds that into 0..max-min
        // before min is added, so max 10 and min 5 give a value from 5 to 10.
        val value = Random().nextInt(max) % (max - min + 1) + min
        return value.toString()
    }

    fun compareVersion(version1: String, version2: String): Int {
        if (TextUtils.isEmpty(version1) || TextUtils.isEmpty(version2)) {
            return 0
        }
        val versionArr1 = version1.split("\\.".toRegex()).toTypedArray()
        val versionArr2 = version2.split("\\.".toRegex()).toTypedArray()
        val idx = Math.min(versionArr1.size, versionArr2.size)
        var diff = 0
        var i = 0
        while (i < idx) {
            // Segment length is compared before string order, so "1.10" counts as newer than
            // "1.9"; segments of equal length then compare as strings.
            diff = versionArr1[i].length - versionArr2[i].length
            if (diff != 0) break
            diff = versionArr1[i].compareTo(versionArr2[i])
            if (diff != 0) break
            i++
        }
        // If every shared segment matches, more segments means newer: "1.2" against "1.2.0" gives
        // -1. Only the sign carries meaning, and an empty input on either side gives 0.
        return if (diff != 0) diff else versionArr1.size - versionArr2.size
    }

    fun filterCity(city: String): String {
        return if (!TextUtils.isEmpty(city)) city.replace("市", "") else "来自火星"
    }

    fun formatFundTotal(fundTotal: Int): String {
        return if (fundTotal >= 10000) {
            // Rounds half up to one decimal of ten-thousands: 12345 gives "1.2w" and 99999 gives
            // "10.0w".
            val fRoundContent = BigDecimal(fundTotal.toDouble() / 10000).setScale(1, BigDecimal.ROUND_HALF_UP).toDouble()
            "${fRoundContent}w"
        } else {
            fundTotal.toString()
        }
    }

    fun getTransactionType(transactionType: Int?): String {
        // Codes 5 and 6 share a label. Null and any unlisted code get the same label as code 3.
        return when (transactionType) {
            1 -> "充值"
            2 -> "充值补单"
            3 -> "分销订单"
            4 -> "分销补单"
            5, 6 -> "提现"
            7 -> "收入补单"
            8 -> "赠送订单"
            9 -> "视频订单"
            10 -> "语音订单"
            11 -> "视频打赏订单"
            12 -> "语音打赏订单"
            13 -> "IM打赏订单"
            else -> "分销订单"
        }
    }

    /**
     * 空字符串处理
     *
     * @param str 待处理的数据
     */
    fun isEmptyString(str: String?): String? {
        return if (TextUtils.isEmpty(str)) "" else str
    }

    /**
     * 关键字匹配算法……
     * @param color 关键字颜色
     * @param text 处理的文本
     * @param keyword 需要匹配的关键字
     */
    fun matcherSearchText(color: Int, text: String?, keyword: String?): SpannableString? {
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(keyword)) return null
        val spannableString = SpannableString(text)
        // The keyword is compiled as a regular expression, so characters such as '.' or '*' act as
        // pattern syntax. Every match gets its own color span.
        val pattern = Pattern.compile(keyword)
        val matcher = pattern.matcher(SpannableString(text))
        while (matcher.find()) {
            val start: Int = matcher.start()
            val end: Int = matcher.end()
            spannableString.setSpan(ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return spannableString
    }

    /**
     * json字符串转obj
     *
     * @param text  字符串
     * @param clazz class类
     * @param <T>   对象
     */
    fun <T> parseObject(text: String?, clazz: Class<T>?): T? {
        var t: T? = null
        try {
            // Any exception is swallowed, so null stands for both a failed parse and a null
            // result.
            t = JSON.parseObject(text, clazz)
        } catch (e: Exception) {
        }
        return t
    }

    /**
     * 手机号中间4位隐藏（****）
     */
    fun phoneCover(phone: String?): String {
        if (phone == null) {
            return ""
        }
        if (TextUtils.isEmpty(phone)) {
            return ""
        }
        // Only 11-character input is masked, keeping the first 3 and the last 4 characters:
        // "12345678901" becomes "123****8901".
        if (phone.length != 11) {
            return phone
        }
        val stringBuilder = StringBuilder()
        stringBuilder.append(phone.substring(0, 3))
        stringBuilder.append("****")
        stringBuilder.append(phone.substring(7, 11))
        return stringBuilder.toString()
    }

    /**
     * 替换所有的空格
     */
    fun replaceAllStr(str: String): String {
        if (TextUtils.isEmpty(str)) return ""
        // Removes the space character only; tabs and other whitespace remain.
        return str.replace(" ".toRegex(), "")
    }
}
