/*
 * Pairs a text with a check flag that starts as false.
 */
package com.mitara.pro.bean

class ReportBean(var text: String) {
    var check: Boolean = false
}
