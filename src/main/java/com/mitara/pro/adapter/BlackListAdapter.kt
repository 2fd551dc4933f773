/*
 * Binds each blacklisted user to a row showing their avatar (falling back to the default avatar),
 * their nickname and their intro.
 */
package com.mitara.pro.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.mitara.pro.R
import com.mitara.pro.bean.BlackBean
import com.mitara.pro.utils.GlideUtils
import com.mitara.pro.utils.StringUtils

class BlackListAdapter(data: MutableList<BlackBean>) : BaseQuickAdapter<BlackBean, BaseViewHolder>(R.layout.item_black, data) {
    override fun convert(holder: BaseViewHolder, item: BlackBean) {
        GlideUtils.getInstance().loadImages(context,holder.getView(R.id.iv_img),item.avatar,R.mipmap.ic_default_avatar)
        holder.setText(R.id.tv_nickName,"${item.nickname}")
        // The intro goes through StringUtils.isEmptyString rather than being set directly, unlike
        // the nickname above.
        holder.setText(R.id.tv_intro,StringUtils.isEmptyString(item.intro))

    }
}
