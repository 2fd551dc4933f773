/*
 * Binds user entries into square tiles sized for a two-column layout, showing a rounded avatar,
 * nickname, a status dot colored from item.status and a per-minute video price. The price label
 * can be hidden for the whole adapter through setPriceVis.
 */
package com.mitara.pro.adapter

import android.view.ViewGroup
import com.blankj.utilcode.util.ScreenUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.mitara.pro.R
import com.mitara.pro.bean.DynamicBean
import com.mitara.pro.utils.GlideUtils
import com.mitara.pro.widget.DotView

class DynamicListAdapter(data: MutableList<DynamicBean>) : BaseQuickAdapter<DynamicBean, BaseViewHolder>(R.layout.item_dynamic, data) {
    // 视频价格显示
    private var visVideoPrice = true
    /**
     * This only changes the flag, so rows already on screen keep their state until they are bound
     * again.
     */
    fun setPriceVis(visible: Boolean) {
        visVideoPrice = visible
    }
    /**
     * The size is computed once, when the adapter is created: (width − 30) / 2 in pixels. A
     * 1080-pixel screen gives (1080 − 30) / 2 = 525.
     */
    private var size=(ScreenUtils.getScreenWidth()-15 * 2)/2

    override fun convert(holder: BaseViewHolder, item: DynamicBean) {
            holder.itemView.layoutParams = ViewGroup.LayoutParams(size,size)
            GlideUtils.getInstance().loadRoundImage(context, holder.getView(R.id.iv_img), item.avatar, 6, R.mipmap.pic_home_zhanwei_default)
            holder.setText(R.id.tv_nickname, item.nickname)
            holder.getView<DotView>(R.id.dotView).setColor(item.status)
            holder.setText(R.id.tv_videoPrice, item.videoPrice.toString() + "钻/分钟")

            // The price text is always set, and only its visibility follows the adapter-wide flag.
            holder.setVisible(R.id.tv_videoPrice, visVideoPrice)
        }
}
