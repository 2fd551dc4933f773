/*
 * Renders recharge packages as a diamond count and a formatted price. It marks a package as hot by
 * comparing its price with its diamonds, and switches the row background on the bean's check flag.
 */
package com.mitara.pro.adapter

import android.annotation.SuppressLint
import android.widget.RelativeLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.mitara.pro.R
import com.mitara.pro.bean.RecargeBean
import com.mitara.pro.utils.CurrencyUtils

class RechargeAdapter :
    BaseQuickAdapter<RecargeBean, BaseViewHolder> {

    constructor(data: MutableList<RecargeBean>) : super(
        R.layout.item_recharge,
        data
    ) {
    }

    @SuppressLint("SetTextI18n")
    override fun convert(holder: BaseViewHolder, item: RecargeBean) {
        // The price passes through CurrencyUtils.formatMoney before the currency sign is prefixed.
        holder.setText(R.id.tv_diamond, item.diamond.toString() + "钻石")
        holder.setText(R.id.tv_price, "￥" + CurrencyUtils.formatMoney(item.price))


        // The hot badge appears only when price is below diamond, so price 6 with diamond 60 shows
        // it, while equal values hide it.
        holder.setVisible(R.id.iv_hot, item.price < item.diamond)

        val rootview: RelativeLayout = holder.getView(R.id.rl_root_view)

        if (item.check) {
            rootview.setBackgroundResource(R.drawable.item_recharge_bg_selector)

        } else {
            rootview.setBackgroundResource(R.drawable.item_recharge_bg_normal)
        }
    }
}
