/*
 * Shows a centered date picker dialog and hands the chosen date to a callback as year-month-day
 * text. The constructor runs initView, which inflates the layout, sets the picker's range and
 * starting selection according to isTips, and wires the close and confirm buttons. Confirm reads
 * the picker's selected Calendar, formats it through getDateString, calls the callback only with a
 * non-empty result, and then dismisses.
 */
package com.mitara.pro.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.mivalio.common.utils.FastClickUtil
import com.mitara.pro.R
import java.util.Calendar
import java.util.GregorianCalendar
import top.defaults.view.DateTimePickerView

class DialogPickerTime(context: Context, var isTips: Boolean, var callback: DialogPickerTimeCallBack?) : BaseDialog(context, R.style.MyNewAlertDialog) {
    private lateinit var view: View
    private var dateString: String? = null

    init {
        initView(context)
    }

    @SuppressLint("InflateParams", "SetTextI18n")
    fun initView(context: Context) {
        view = LayoutInflater.from(context).inflate(R.layout.dialog_picker_time, null)
        setContentView(view)
        if (!isTips) {
            findViewById<TextView>(R.id.tv_tips).visibility = View.GONE
        }
        val calendar = Calendar.getInstance()
        var year = calendar[Calendar.YEAR]
        val month = calendar[Calendar.MONTH]
        val day = calendar[Calendar.DAY_OF_MONTH]
        // Without tips the range runs from today to the same day 99 years ahead, with today
        // selected. With tips, for a current year Y the range is Y-80 to Y-18, and the end date is
        // also the selection.
        if (!isTips) {
            this.findViewById<DateTimePickerView>(R.id.datePickerView).setStartDate(GregorianCalendar(year, month, day))
            this.findViewById<DateTimePickerView>(R.id.datePickerView).setSelectedDate(GregorianCalendar(year, month, day))
            year += 99
            this.findViewById<DateTimePickerView>(R.id.datePickerView).setEndDate(GregorianCalendar(year, month, day))
        } else {
            this.findViewById<DateTimePickerView>(R.id.datePickerView).setStartDate(GregorianCalendar(year - 80, month, day))
            year -= 18
            this.findViewById<DateTimePickerView>(R.id.datePickerView).setSelectedDate(GregorianCalendar(year, month, day))
            this.findViewById<DateTimePickerView>(R.id.datePickerView).setEndDate(GregorianCalendar(year, month, day))
        }
        findViewById<Button>(R.id.bt_close).setOnClickListener { dismiss() }
        findViewById<Button>(R.id.bt_confirm).setOnClickListener {
            // isFastClick drops rapid repeated taps; an accepted tap always dismisses, even when
            // no date was produced or no callback is set.
            if (!FastClickUtil.isFastClick()) {
                dateString = getDateString(findViewById<DateTimePickerView>(R.id.datePickerView).selectedDate)
                if (!TextUtils.isEmpty(dateString)) {
                    if (callback != null) {
                        callback!!.onPickerTimeCallBack(dateString!!)
                    }
                }
                dismiss()
            }
        }
        initWindowCenter()
    }

    /**
     * Calendar.MONTH is zero-based, so one is added; month 0 and day 5 in year Y give "Y-01-05". A
     * null date returns null, which the confirm handler treats as empty and skips the callback.
     */
    private fun getDateString(date: Calendar?) : String? {
        if (date != null) {

            val year = date.get(Calendar.YEAR)
            val month = date.get(Calendar.MONTH)
            val day = date.get(Calendar.DAY_OF_MONTH)
            return String.format("%d-%02d-%02d", year, month + 1, day)
        }
        return null
    }


    /**
     * Receives only non-empty formatted date text, once per accepted confirm tap.
     */
    interface DialogPickerTimeCallBack {
        fun onPickerTimeCallBack(content: String)
    }

}
