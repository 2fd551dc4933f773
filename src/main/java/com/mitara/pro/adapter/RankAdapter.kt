/*
 * Renders leaderboard rows from RankBean as a rank number, avatar, nickname and an online-state
 * button styled by ProfileUtils.setOnline from the item's status.
 */
package com.mitara.pro.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.mivalio.common.widget.super_view.SuperButton
import com.mitara.pro.R
import com.mitara.pro.activity.profile.ProfileUtils
import com.mitara.pro.bean.RankBean
import com.mitara.pro.utils.GlideUtils

class RankAdapter (data: MutableList<RankBean>) :
    BaseQuickAdapter<RankBean, BaseViewHolder>(R.layout.item_rank, data) {
    override fun convert(holder: BaseViewHolder, item: RankBean) {
        // Rank numbers start at 4, so the row at layout position 0 shows 4 and position 5 shows 9.
        holder.setText(R.id.tv_level_number, "${holder.layoutPosition + 4}")
        GlideUtils.getInstance().loadImages(context,holder.getView<ImageView>(R.id.iv_avatar),item.avatar,R.mipmap.ic_default_avatar)
        holder.setText(R.id.tv_name,item.nickname)
        val txtState = holder.getView<SuperButton>(R.id.sb_send_room_online)
        ProfileUtils.setOnline(item.status, txtState)
    }
}
