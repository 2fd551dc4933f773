/*
 * Renders report reasons as text chips whose colours follow the item's check flag and the from
 * value passed at construction.
 */
package com.mitara.pro.adapter

import android.text.TextUtils
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.ColorUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.mitara.pro.R
import com.mitara.pro.bean.ReportBean

class ReportAdapter(data: MutableList<ReportBean>, var from: String?) :
    BaseQuickAdapter<ReportBean, BaseViewHolder>(R.layout.item_call_report, data) {

    override fun convert(helper: BaseViewHolder, item: ReportBean) {
        val tv = helper.getView<TextView>(R.id.tv_content)
        tv.text = item.text
        // A checked chip always gets white text and the selected background, whatever from holds.
        if (item.check) {
            tv.setTextColor(ContextCompat.getColor(tv.context, R.color.white))
            tv.setBackgroundResource(R.drawable.report_select_bg)

        } else {
            // Only a from of exactly "live" picks gray text, while null, empty or any other value
            // takes the dark text branch. Both unchecked branches share the same white background
            // and differ only in text colour.
            if (!TextUtils.isEmpty(from) && from == "live") {
                tv.setTextColor(ColorUtils.getColor(R.color.gary_99))
                tv.setBackgroundResource(R.drawable.report_unselect_white_bg)
            } else {
                tv.setTextColor(ContextCompat.getColor(tv.context, R.color.black_33))
                tv.setBackgroundResource(R.drawable.report_unselect_white_bg)
            }
        }

    }
}
