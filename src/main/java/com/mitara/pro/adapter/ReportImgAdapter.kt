/*
 * Lays out a grid of square photo cells for a report. Each non-empty string is an image URL shown
 * with a delete button, and an empty string is a slot showing a fixed report icon with no delete
 * button.
 */
package com.mitara.pro.adapter

import android.annotation.SuppressLint
import android.text.TextUtils
import android.widget.ImageView
import android.widget.RelativeLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.mitara.pro.R
import com.mitara.pro.utils.GlideUtils

class ReportImgAdapter(var itemSize: Int, data: MutableList<String>) :
    BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_photo_wall, data) {

    @SuppressLint("SetTextI18n")
    override fun convert(holder: BaseViewHolder, item: String) {
        // Every cell is forced to itemSize by itemSize pixels, replacing whatever layout params
        // the inflated view had.
        holder.itemView.layoutParams =
            RelativeLayout.LayoutParams(itemSize, itemSize)

        if (!TextUtils.isEmpty(item)) {
            holder.setVisible(R.id.iv_delete, true)
            val ivImg: ImageView = holder.getView(R.id.iv_avatar)
            GlideUtils.getInstance().loadImages(context, ivImg, item, R.mipmap.pic_home_zhanweixiaoremen)
        } else {
            holder.setVisible(R.id.iv_delete, false)
            // A null URL is loaded so that the icon passed as the placeholder is what appears.
            GlideUtils.getInstance().loadImages(context, holder.getView<ImageView>(R.id.iv_avatar), null, R.mipmap.icon_profile_jubao)
        }
    }
}
