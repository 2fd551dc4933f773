/*
 * Shows gifts as fixed-width tiles, five to a row, each with a thumbnail (falling back to a
 * placeholder) and the gift name.
 */
package com.mitara.pro.adapter

import android.view.ViewGroup
import com.blankj.utilcode.util.ScreenUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.mitara.pro.R
import com.mitara.pro.bean.GratuityBean
import com.mitara.pro.utils.GlideUtils

class ProfileGiftListAdapter(data: MutableList<GratuityBean>,) : BaseQuickAdapter<GratuityBean, BaseViewHolder>(R.layout.item_profile_gift, data) {
    /**
     * Computed once, at construction: (width − 32 − 120) / 5 with integer division. A 1080-pixel
     * screen gives 928 / 5 = 185.
     */
    private var itemSize=(ScreenUtils.getScreenWidth()-16 * 2-15*8)/5
    override fun convert(holder: BaseViewHolder, item: GratuityBean) {
        // Only the width is fixed; the height wraps its content, so tiles with longer names can
        // grow taller.
        holder.itemView.layoutParams= ViewGroup.LayoutParams(itemSize,ViewGroup.LayoutParams.WRAP_CONTENT)
        GlideUtils.getInstance().loadImages(context,holder.getView(R.id.iv_gift),item.thumbnail,R.mipmap.pic_home_zhanweixiaoremen)
        holder.setText(R.id.tv_gift_name,item.giftName)
    }
}
