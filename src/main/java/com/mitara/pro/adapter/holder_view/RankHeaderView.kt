/*
 * Shows up to three top-ranked users in a header layout, each with a nickname, online marker and
 * avatar. The caller passes a ranked list to setHeaderData, which first hides every slot and then
 * fills one slot per list entry. It shows each filled slot and wires it to open that user's
 * profile. No state is kept between calls beyond the views themselves.
 */
package com.mitara.pro.adapter.holder_view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.makeramen.roundedimageview.RoundedImageView
import com.mitara.pro.R
import com.mitara.pro.activity.profile.ProfileUtils
import com.mitara.pro.bean.RankBean
import com.mitara.pro.utils.GlideUtils

@SuppressLint("ViewConstructor")
class RankHeaderView : RelativeLayout {
    constructor(context: Context?) : super(context) {}
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        // Only this constructor inflates header_layout_rank. setHeaderData finds every child view
        // by id in that layout, so it relies on the view being built this way, as it is when
        // declared in XML.
        LayoutInflater.from(context).inflate(R.layout.header_layout_rank, this)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
    }

    constructor(
        context: Context?,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(
        context, attrs, defStyleAttr, defStyleRes
    ) {
    }

    /**
     * Fills the slots by list position, and the list order decides the rank shown.
     */
    fun setHeaderData(data: List<RankBean>?) {
        // Hiding all three slots first means a shorter list than last time leaves no stale slot
        // showing. A null or empty list leaves the header with every slot hidden.
        findViewById<LinearLayout>(R.id.layout_one).visibility = View.GONE
        findViewById<LinearLayout>(R.id.layout_two).visibility = View.GONE
        findViewById<LinearLayout>(R.id.layout_three).visibility = View.GONE
        // Every index from 2 up lands in the else branch and writes to slot three. With five
        // entries, slot three ends with the nickname, online state and click target of the last
        // entry, index 4.
        data?.forEachIndexed { index, rankBean->
            when (index) {
                0-> {
                    findViewById<LinearLayout>(R.id.layout_one).visibility = View.VISIBLE
                    // The lambda captures this entry's rankBean, so each slot keeps its own
                    // userId.
                    findViewById<LinearLayout>(R.id.layout_one).setOnClickListener {
                        // open the user's profile
                        ProfileUtils.startActivity(rankBean.userId)
                    }
                    findViewById<TextView>(R.id.tv_nickname1).text = rankBean.nickname
                    ProfileUtils.setOnline(rankBean.status, findViewById(R.id.sb_online1))
                    // Loads the avatar into the slot's image, with ic_default_avatar as the
                    // fallback resource.
                    GlideUtils.getInstance().loadImages(
                        context,
                        findViewById<RoundedImageView>(R.id.avatar1),
                        rankBean.avatar,
                        R.mipmap.ic_default_avatar
                    )
                }
                1-> {
                    findViewById<LinearLayout>(R.id.layout_two).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.layout_two).setOnClickListener {
                        // open the user's profile
                        ProfileUtils.startActivity(rankBean.userId)
                    }
                    findViewById<TextView>(R.id.tv_nickname2).text = rankBean.nickname
                    ProfileUtils.setOnline(rankBean.status, findViewById(R.id.sb_online2))
                    GlideUtils.getInstance().loadImages(
                        context,
                        findViewById<RoundedImageView>(R.id.avatar2),
                        rankBean.avatar,
                        R.mipmap.ic_default_avatar
                    )
                }
                else-> {
                    findViewById<LinearLayout>(R.id.layout_three).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.layout_three).setOnClickListener {
                        // open the user's profile
                        ProfileUtils.startActivity(rankBean.userId)
                    }
                    findViewById<TextView>(R.id.tv_nickname3).text = rankBean.nickname
                    ProfileUtils.setOnline(rankBean.status, findViewById(R.id.sb_online3))
                    GlideUtils.getInstance().loadImages(
                        context,
                        findViewById<RoundedImageView>(R.id.avatar3),
                        rankBean.avatar,
                        R.mipmap.ic_default_avatar
                    )
                }
            }
        }
    }
}
