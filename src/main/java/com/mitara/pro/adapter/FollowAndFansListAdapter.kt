/*
 * Renders a follow button on each row of either the follow list (state 1) or the fans list (any
 * other state). In the follow list, followState 1 with attentionState 0 shows a grey follow_in
 * label with no icon. followState 1 with any other attentionState shows the mutual each_follow_in
 * label with an icon. Any other followState shows an accent-colored follow button. The fans list
 * uses only attentionState: 0 gives the accent follow button and anything else the mutual label.
 * StringUtils here is the utilcode one, resolving string resources.
 */
package com.mitara.pro.adapter

import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.StringUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.mivalio.common.utils.DrawableUtils
import com.mivalio.common.widget.super_view.SuperButton
import com.mitara.pro.R
import com.mitara.pro.bean.FollowBean
import com.mitara.pro.utils.GlideUtils
import com.mitara.pro.widget.DotView

class FollowAndFansListAdapter(data: MutableList<FollowBean>, var state:Int) : BaseQuickAdapter<FollowBean, BaseViewHolder>(R.layout.item_follow_and_fan, data) {

    override fun convert(holder: BaseViewHolder, item: FollowBean) {
        GlideUtils.getInstance().loadImages(context,holder.getView(R.id.iv_img),item.avatar,R.mipmap.ic_default_avatar)
        holder.setText(R.id.tv_name,item.nickname)
        holder.getView<DotView>(R.id.dotView).setColor(item.status)
        val mSpFollow =holder.getView<SuperButton>(R.id.sp_follow)
        // state is read on every bind, so changing it affects only the rows bound afterwards.
        if (state ==1){//我关注的
            if (item.followState == 1) {//已关注
                if (item.attentionState == 0){
                    mSpFollow.setText(StringUtils.getString(R.string.follow_in))
                    mSpFollow.setTextColor(ColorUtils.getColor(R.color.gary_99))
                    mSpFollow.setShapeStrokeColor(ColorUtils.getColor(R.color.line)).setUseShape()
                   // The left drawable is cleared explicitly because a recycled button may still
                   // carry the mutual-follow icon from an earlier row.
                   DrawableUtils.cleanDrawable(mSpFollow)
                }else{
                    mSpFollow.setText(StringUtils.getString(R.string.each_follow_in))
                    mSpFollow.setTextColor(ColorUtils.getColor(R.color.gary_99))
                    mSpFollow.setShapeStrokeColor(ColorUtils.getColor(R.color.line)).setUseShape()
                    DrawableUtils.setDrawableLeft(mSpFollow,context,R.mipmap.icon_mine_guanzhu_huxiang)
                }

            }else{//未关注
                mSpFollow.setText(StringUtils.getString(R.string.follow))
                // Every branch sets text, text color, stroke and drawable, so no styling leaks
                // between recycled rows.
                DrawableUtils.cleanDrawable(mSpFollow)
                mSpFollow.setTextColor(ColorUtils.getColor(R.color.colorAccent))
                mSpFollow.setShapeStrokeColor(ColorUtils.getColor(R.color.colorAccent)).setUseShape()
            }
        }else{//粉丝
            // On the fans list, followState is not consulted at all; only attentionState picks the
            // button.
            if (item.attentionState == 0) {
                mSpFollow.setText(StringUtils.getString(R.string.follow))
                DrawableUtils.cleanDrawable(mSpFollow)
                mSpFollow.setTextColor(ColorUtils.getColor(R.color.colorAccent))
                mSpFollow.setShapeStrokeColor(ColorUtils.getColor(R.color.colorAccent)).setUseShape()
            }else{
                mSpFollow.setText(StringUtils.getString(R.string.each_follow_in))
                DrawableUtils.setDrawableLeft(mSpFollow,context,R.mipmap.icon_mine_guanzhu_huxiang)
                mSpFollow.setTextColor(ColorUtils.getColor(R.color.gary_99))
                mSpFollow.setShapeStrokeColor(ColorUtils.getColor(R.color.line)).setUseShape()
            }
        }

    }
}
