/*
 * Feeds ResourcesBean items into full-width cover images. onCreateViewHolder inflates item_video
 * and caches the cover view in VideoViewHolder. onBindData then loads the bean's imageUrl as a
 * bitmap with Glide and resizes the view to the bitmap's proportions once it arrives. Sizing
 * happens only after decoding, so a row's height is not known until its image loads.
 */
package com.mitara.pro.adapter

import android.content.Context
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import com.blankj.utilcode.util.ScreenUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.ImageViewTarget
import com.mitara.pro.R
import com.mitara.pro.bean.ResourcesBean

class VideoAdapter : BaseRvAdapter<ResourcesBean, VideoAdapter.VideoViewHolder> {

    constructor(context: Context?, datas: MutableList<ResourcesBean>) : super(
        context,
        datas
    ) {
    }

    override fun onBindData(
        holder: VideoViewHolder?,
        data: ResourcesBean?,
        position: Int
    ) {
        Glide.with(context).asBitmap().load(data?.imageUrl)
            .into(object : ImageViewTarget<Bitmap>(holder?.ivCover){
                // Glide calls this with the loaded bitmap, and a null bitmap leaves the view's
                // size and image untouched.
                override fun setResource(bitmap: Bitmap?) {
                    if (bitmap != null) {
                        // The cast requires the cover's layout params to be RelativeLayout params,
                        // so a different parent in item_video would make it throw
                        // ClassCastException.
                        val params = holder?.ivCover?.layoutParams as RelativeLayout.LayoutParams
                        val aspectRatio: Float = bitmap.width.toFloat() / bitmap.height //原始宽高比
                        val screenW = ScreenUtils.getScreenWidth()
                        params.width = ScreenUtils.getScreenWidth()
                        // Width fills the screen and height keeps the aspect ratio, e.g. a
                        // 1920x1080 bitmap on a 1080 px screen gives aspectRatio of about 1.78 and a height
                        // of 607.
                        params.height = (screenW / aspectRatio).toInt()
                        holder!!.ivCover.layoutParams = params
                        holder!!.ivCover.setImageBitmap(bitmap)
                    }
                }

            })
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): VideoViewHolder {
        // attachToRoot is false so that RecyclerView can attach the view itself.
        return VideoViewHolder(LayoutInflater.from(context).inflate(R.layout.item_video, parent, false))
    }

    class VideoViewHolder(itemView: View) : BaseRvAdapter.BaseRvViewHolder(itemView) {

        var ivCover: ImageView = itemView.findViewById(R.id.iv_cover)

    }
}
