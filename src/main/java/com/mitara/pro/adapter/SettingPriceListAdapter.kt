/*
 * Renders selectable price options showing the diamond amount, a current-price label and a
 * highlighted stroke, all driven by Int flags on SettingPriceBean.
 */
package com.mitara.pro.adapter

import android.widget.RelativeLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.mitara.pro.R
import com.mitara.pro.bean.SettingPriceBean

class SettingPriceListAdapter (data: MutableList<SettingPriceBean>) :
    BaseQuickAdapter<SettingPriceBean, BaseViewHolder>(R.layout.item_setting_price, data) {

    override fun convert(holder: BaseViewHolder, item: SettingPriceBean) {
        holder.setText(R.id.tv_diamond, item.diamonds.toString())
        // Both flags count as on only when they are exactly 1, so 0 or any other value hides the
        // label and uses the normal stroke.
        holder.setVisible(R.id.tv_current, item.select == 1)
        val rootview: RelativeLayout = holder.getView(R.id.rl_root_view)
        if (item.check == 1) {
            rootview.setBackgroundResource(R.drawable.setting_price_stroke_select)
        } else {
            rootview.setBackgroundResource(R.drawable.setting_price_stroke_normal)
        }
    }
}
