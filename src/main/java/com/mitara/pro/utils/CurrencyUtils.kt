package com.mitara.pro.utils

import java.text.DecimalFormat

object CurrencyUtils {

    /**
     * Formats a whole amount of money with thousands separators and two decimals, e.g. 1280 gives
     * "1,280.00".
     */
    fun formatMoney(money: Int): String {
        return DecimalFormat("#,##0.00").format(money)
    }
}
