/*
 * Adapts Glide to PictureSelector's ImageEngine, so the picture picker loads its previews, folder
 * covers, GIFs and grid cells through Glide. One shared instance comes from getInstance, since the
 * constructor is private. The preview loader decodes a bitmap itself and decides on arrival which
 * of its two views receives it, reporting loading start and end to an optional callback.
 */
package com.mitara.pro.utils

import android.content.Context
import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.ImageViewTarget
import com.luck.picture.lib.engine.ImageEngine
import com.luck.picture.lib.listener.OnImageCompleteCallback
import com.luck.picture.lib.widget.longimage.ImageSource
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView

/**
 * PictureSelector's image loading, done with Glide.
 */
class GlideEngine private constructor() : ImageEngine {

    companion object {
        private val instance = GlideEngine()
        fun getInstance(): GlideEngine = instance
    }

    override fun loadImage(context: Context, url: String, imageView: ImageView) {
        Glide.with(context).load(url).into(imageView)
    }

    /**
     * The preview shows long pictures in longImageView and others in imageView, whichever of the
     * two the preview made visible.
     */
    override fun loadImage(
        context: Context,
        url: String,
        imageView: ImageView,
        longImageView: SubsamplingScaleImageView?,
        callback: OnImageCompleteCallback?
    ) {
        // Loading is shown before the request starts and hidden when the target receives a result.
        callback?.onShowLoading()
        Glide.with(context).asBitmap().load(url).into(object : ImageViewTarget<Bitmap>(imageView) {
            override fun setResource(resource: Bitmap?) {
                callback?.onHideLoading()
                // A null bitmap leaves both views unchanged.
                resource ?: return
                if (longImageView != null && longImageView.visibility == View.VISIBLE) {
                    // The bitmap is handed to the long-picture view through its cached-bitmap
                    // source instead of being set on imageView.
                    longImageView.setImage(ImageSource.cachedBitmap(resource))
                } else {
                    imageView.setImageBitmap(resource)
                }
            }
        })
    }

    override fun loadImage(context: Context, url: String, imageView: ImageView, longImageView: SubsamplingScaleImageView?) {
        // Same as the five-argument load, with no loading callback.
        loadImage(context, url, imageView, longImageView, null)
    }

    override fun loadFolderImage(context: Context, url: String, imageView: ImageView) {
        // Folder covers are decoded at 180 by 180 pixels and centre-cropped; grid cells below use
        // 200 by 200.
        Glide.with(context).asBitmap().load(url).override(180, 180).centerCrop().into(imageView)
    }

    override fun loadAsGifImage(context: Context, url: String, imageView: ImageView) {
        Glide.with(context).asGif().load(url).into(imageView)
    }

    override fun loadGridImage(context: Context, url: String, imageView: ImageView) {
        Glide.with(context).load(url).override(200, 200).centerCrop().into(imageView)
    }
}
