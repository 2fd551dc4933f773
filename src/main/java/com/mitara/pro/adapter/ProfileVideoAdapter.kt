/*
 * Binds each ResourcesBean to a profile video cell by loading only its imageUrl into the cell's
 * image view through GlideUtils; no other field of the bean is used.
 */
package com.mitara.pro.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.mitara.pro.R
import com.mitara.pro.bean.ResourcesBean
import com.mitara.pro.utils.GlideUtils

class ProfileVideoAdapter(data: MutableList<ResourcesBean>) : BaseQuickAdapter<ResourcesBean, BaseViewHolder>(R.layout.item_profile_video, data) {
    override fun convert(holder: BaseViewHolder, item: ResourcesBean) {

        val ivImg = holder.getView<ImageView>(R.id.iv_avatar)
        // The default avatar drawable is passed as the fallback image for this load.
        GlideUtils.getInstance().loadImages(context, ivImg, item.imageUrl, R.mipmap.ic_default_avatar)
    }
}
