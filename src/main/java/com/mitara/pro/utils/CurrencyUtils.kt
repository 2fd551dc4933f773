package com.mitara.pro.utils

import java.math.BigDecimal

object CurrencyUtils {

    /**
     * Formats an amount in fen as yuan with two decimals, e.g. 600 gives "6.00".
     */
    fun formatMoney(fen: Int): String {
        return BigDecimal(fen).movePointLeft(2).setScale(2).toPlainString()
    }
}
