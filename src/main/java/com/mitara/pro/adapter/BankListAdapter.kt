/*
 * Binds each bank entry to a row by loading its logo from imageUrl, falling back to the default
 * avatar, and writing its title into the title view.
 */
package com.mitara.pro.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.mitara.pro.R
import com.mitara.pro.bean.BankBean
import com.mitara.pro.utils.GlideUtils

class BankListAdapter(data: MutableList<BankBean>) : BaseQuickAdapter<BankBean, BaseViewHolder>(R.layout.item_bank, data) {

    override fun convert(holder: BaseViewHolder, item: BankBean) {
        GlideUtils.getInstance().loadImages(context,holder.getView(R.id.iv_img),item.imageUrl,R.mipmap.ic_default_avatar)
        holder.setText(R.id.stv_title,"${item.title}")
    }
}
