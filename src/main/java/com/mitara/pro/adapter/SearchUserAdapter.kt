/*
 * Shows user search results with avatar, nickname and online dot, and highlights the current
 * keyword inside each nickname in the accent colour through StringUtils.matcherSearchText. The
 * keyword is shared state read on every bind, so it must be set before rows are bound.
 */
package com.mitara.pro.adapter

import android.text.TextUtils
import android.widget.ImageView
import com.blankj.utilcode.util.ColorUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.mitara.pro.R
import com.mitara.pro.bean.comm.BaseUserInfoAbstract
import com.mitara.pro.utils.GlideUtils
import com.mitara.pro.utils.StringUtils
import com.mitara.pro.widget.DotView

class SearchUserAdapter : BaseQuickAdapter<BaseUserInfoAbstract, BaseViewHolder> {
    constructor(data: MutableList<BaseUserInfoAbstract>) : super(
        R.layout.item_follow_and_fan,
        data
    )

    @JvmField
    var mKeyword: String? = null

    /**
     * Only stores the keyword, so rows already on screen keep their old highlighting until the
     * list is redrawn.
     */
    fun setKeyword(key: String?) {
        mKeyword = key
    }

    override fun convert(holder: BaseViewHolder, item: BaseUserInfoAbstract) {
        GlideUtils.getInstance().loadImages(context,holder.getView<ImageView>(R.id.iv_avatar),item.avatar,R.mipmap.ic_default_avatar)

        if (!TextUtils.isEmpty(mKeyword)) {
            val name = StringUtils.matcherSearchText(
                ColorUtils.getColor(R.color.colorAccent),
                item.nickname, mKeyword
            )
            // An empty result from the matcher falls back to the plain nickname.
            if (!TextUtils.isEmpty(name)) {
                holder.setText(R.id.tv_name, name)
            } else {
                holder.setText(R.id.tv_name, item.nickname)
            }
        } else {
            holder.setText(R.id.tv_name, item.nickname)
        }
        holder.getView<DotView>(R.id.dot_online_status).setColor(item.status)
        // The sp_follow view is hidden on every row of this list.
        holder.setVisible(R.id.sp_follow,false)
    }
}
