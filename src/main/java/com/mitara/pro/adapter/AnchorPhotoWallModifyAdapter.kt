/*
 * Binds editable anchor media items into square grid cells that show a selection mark. Each bind
 * sets the video icon from the adapter-wide modeType, the apply badge from applyState == 1, the
 * type label from resourceType == 1 and the check mark from item.check. The image then loads from
 * resUrl, falling back to the default avatar.
 */
package com.mitara.pro.adapter

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.mitara.pro.R
import com.mitara.pro.bean.AnchorResBean
import com.mitara.pro.enums.UserMediaResourceEnum
import com.mitara.pro.utils.GlideUtils

class AnchorPhotoWallModifyAdapter(var itemSize:Int, var modeType:Int,data: MutableList<AnchorResBean>) : BaseQuickAdapter<AnchorResBean, BaseViewHolder>(R.layout.item_photo_wall,data) {

    override fun convert(holder: BaseViewHolder, item: AnchorResBean) {
        // The params are reset on each bind, so every cell is an itemSize×itemSize square, however
        // the holder was sized before.
        holder.itemView.layoutParams= RelativeLayout.LayoutParams(itemSize,itemSize)
        val ivCheck=holder.getView<ImageView>(R.id.iv_check)
        val ivApply=holder.getView<ImageView>(R.id.iv_apply)
        val icVideo=holder.getView<ImageView>(R.id.ic_video)
        val tvResourceType=holder.getView<TextView>(R.id.tv_resourceType)

        icVideo.visibility=if (modeType == UserMediaResourceEnum.VIDEO_SHOW.code) View.VISIBLE else View.GONE
        ivApply.visibility=if (item.applyState==1)  View.VISIBLE else View.GONE
        tvResourceType.visibility= if (item.resourceType==1)View.VISIBLE else View.GONE
        // Both branches set the visibility, so a recycled holder never keeps a stale mark. A
        // change to item.check only shows after the row is bound again.
        if (item.check) {
            ivCheck.visibility=View.VISIBLE
        } else {
            ivCheck.visibility=View.GONE
        }
        GlideUtils.getInstance().loadImages(context,holder.getView(R.id.iv_img), item.resUrl,R.mipmap.ic_default_avatar)
    }
}
