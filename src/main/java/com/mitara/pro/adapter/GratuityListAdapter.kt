/*
 * Binds each received-gift record to a row showing the gift thumbnail (with a placeholder image),
 * the gift name and the creation time.
 */
package com.mitara.pro.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.mitara.pro.R
import com.mitara.pro.bean.GratuityBean
import com.mitara.pro.utils.GlideUtils
import com.mitara.pro.utils.StringUtils

class GratuityListAdapter(data: MutableList<GratuityBean>) : BaseQuickAdapter<GratuityBean, BaseViewHolder>(R.layout.item_gratuity_list, data) {

    override fun convert(holder: BaseViewHolder, item: GratuityBean) {
        GlideUtils.getInstance().loadImages(context,holder.getView(R.id.iv_thumbnail),item.thumbnail,R.mipmap.pic_home_zhanweixiaoremen)
        holder.setText(R.id.tv_gift_name,item.giftName)
        // The creation time goes through StringUtils.isEmptyString before display, while the gift
        // name is set directly.
        holder.setText(R.id.tv_createTime,StringUtils.isEmptyString(item.createTime))

    }
}
