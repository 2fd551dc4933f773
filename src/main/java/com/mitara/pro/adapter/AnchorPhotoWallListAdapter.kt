/*
 * Binds anchor media items into square grid cells, with a placeholder cell whenever an item has no
 * resource URL. Items with an empty URL hide every badge and show a fixed placeholder image. Other
 * items show badges from three sources: the video icon from the adapter-wide modeType, the apply
 * badge from applyState, and the type label from resourceType. Both itemSize and modeType are
 * mutable and read on each bind, so a change reaches only the rows bound after it.
 */
package com.mitara.pro.adapter

import android.annotation.SuppressLint
import android.text.TextUtils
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

class AnchorPhotoWallListAdapter(var itemSize: Int, var modeType: Int, data: MutableList<AnchorResBean>) : BaseQuickAdapter<AnchorResBean, BaseViewHolder>(R.layout.item_photo_wall, data) {

    @SuppressLint("SetTextI18n")
    override fun convert(holder: BaseViewHolder, item: AnchorResBean) {
        // The layout params are replaced on every bind, making each cell a square of itemSize
        // pixels per side (itemSize 300 gives a 300×300 cell).
        holder.itemView.layoutParams = RelativeLayout.LayoutParams(itemSize, itemSize)
        val ivApply = holder.getView<ImageView>(R.id.iv_apply)
        val ivCheck = holder.getView<ImageView>(R.id.iv_check)
        val icVideo = holder.getView<ImageView>(R.id.ic_video)
        val tvResourceType = holder.getView<TextView>(R.id.tv_resourceType)
        // TextUtils.isEmpty is true for both null and "", so either value takes this placeholder
        // path.
        if (TextUtils.isEmpty(item.resUrl)) {
            tvResourceType.visibility = View.GONE
            ivCheck.visibility = View.GONE
            ivApply.visibility = View.GONE
            icVideo.visibility = View.GONE
            GlideUtils.getInstance().loadImages(context, holder.getView(R.id.iv_img), null, R.mipmap.icon_profile_jubao)
            // The early return keeps the badge and image logic below from running for the
            // placeholder cell.
            return
        }
        // modeType belongs to the adapter, not the item, so all non-empty cells show or hide the
        // video icon together.
        icVideo.visibility = if (modeType == UserMediaResourceEnum.VIDEO_SHOW.code) View.VISIBLE else View.GONE
        ivApply.visibility = if (item.applyState == 1) View.VISIBLE else View.GONE
        tvResourceType.visibility = if (item.resourceType == 1) View.VISIBLE else View.GONE
        GlideUtils.getInstance().loadImages(context, holder.getView(R.id.iv_img), item.resUrl, R.mipmap.ic_default_avatar)
    }
}
