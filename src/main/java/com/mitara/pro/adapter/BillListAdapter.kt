/*
 * Turns each bill record into a row with a title, a signed diamond amount and a creation time,
 * choosing the branch by transactionType. Types 1, 2 and 7 always show "+" and types 5 and 6
 * always show "-". Every other type takes its sign from operationType: any nonzero value gives "+"
 * and 0 gives "-". Types 9 to 13 also pick their title by operationType, where 0 selects the
 * expense wording and any other value the income wording.
 */
package com.mitara.pro.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.mitara.pro.R
import com.mitara.pro.bean.BillBean
import com.mitara.pro.utils.StringUtils

class BillListAdapter(data: MutableList<BillBean>) : BaseQuickAdapter<BillBean, BaseViewHolder>(R.layout.item_bill, data) {

    override fun convert(holder: BaseViewHolder, item: BillBean) {
        // Worked example: transactionType 3 with operationType 0 and diamonds 50 shows the fixed
        // title and "-50钻". With operationType 1 the same record shows "+50钻".
        if (item.transactionType == 1) {
            holder.setText(R.id.stv_title, "充值")
            holder.setText(R.id.tv_money, "+${item.diamonds}钻")

        } else if (item.transactionType == 2) {
            holder.setText(R.id.stv_title, "充值补单")
            holder.setText(R.id.tv_money, "+${item.diamonds}钻")

        } else if (item.transactionType == 3) {
            holder.setText(R.id.stv_title, "分销订单")
            holder.setText(R.id.tv_money, "${if (item.operationType != 0) "+" else "-"}${item.diamonds}钻")

        } else if (item.transactionType == 4) {
            holder.setText(R.id.stv_title, "分销补单")
            holder.setText(R.id.tv_money, "${if (item.operationType != 0) "+" else "-"}${item.diamonds}钻")

        } else if (item.transactionType == 5) {
            holder.setText(R.id.stv_title, "提现")
            // Types 5 and 6 set the same title and always a minus sign, ignoring operationType.
            holder.setText(R.id.tv_money, "-${item.diamonds}钻")

        } else if (item.transactionType == 6) {
            holder.setText(R.id.stv_title, "提现")
            holder.setText(R.id.tv_money, "-${item.diamonds}钻")

        } else if (item.transactionType == 7) {
            holder.setText(R.id.stv_title, "收入补单")
            holder.setText(R.id.tv_money, "+${item.diamonds}钻")

        } else if (item.transactionType == 8) {
            holder.setText(R.id.stv_title, "赠送订单")
            holder.setText(R.id.tv_money, "${if (item.operationType != 0) "+" else "-"}${item.diamonds}钻")
        } else if (item.transactionType == 9) {
            // The title test is == 0 while the sign test is != 0, so the two always agree. For
            // example, operationType 2 gives the income title and a "+" amount.
            holder.setText(R.id.stv_title, if (item.operationType == 0) "视频支出" else "视频收入")
            holder.setText(R.id.tv_money, "${if (item.operationType != 0) "+" else "-"}${item.diamonds}钻")
        } else if (item.transactionType == 10) {
            holder.setText(R.id.stv_title, if (item.operationType == 0) "语音支出" else "语音收入")
            holder.setText(R.id.tv_money, "${if (item.operationType != 0) "+" else "-"}${item.diamonds}钻")
        } else if (item.transactionType == 11) {
            holder.setText(R.id.stv_title, if (item.operationType == 0) "视频打赏支出" else "视频打赏收入")
            holder.setText(R.id.tv_money, "${if (item.operationType != 0) "+" else "-"}${item.diamonds}钻")

        } else if (item.transactionType == 12) {
            holder.setText(R.id.stv_title, if (item.operationType == 0) "语音打赏支出" else "语音打赏收入")
            holder.setText(R.id.tv_money, "${if (item.operationType != 0) "+" else "-"}${item.diamonds}钻")
        }
        else if (item.transactionType == 13) {
            holder.setText(R.id.stv_title, if (item.operationType == 0) "IM打赏支出" else "IM打赏收入")
            holder.setText(R.id.tv_money, "${if (item.operationType != 0) "+" else "-"}${item.diamonds}钻")
        } else {
            // Unlisted types take their title from StringUtils.getTransactionType.
            holder.setText(R.id.tv_money, "${if (item.operationType != 0) "+" else "-"}${item.diamonds}钻")
            holder.setText(R.id.stv_title, StringUtils.getTransactionType(item.transactionType))
        }
        // This runs after every branch, so each row shows its creation time whatever its type.
        holder.setText(R.id.tv_createTime, "${item.createTime}")
    }
}
