/*
 * Wraps Glide calls that load a URL or a drawable resource into an ImageView, using the error
 * drawable as placeholder and adding a crossfade, circle, blur or rounded-corner transform.
 * Callers reach one shared object through getInstance() or instance. When the URL is null or
 * empty, each URL-taking method falls back to a resource-taking overload that loads the error
 * drawable itself, so the view shows that image instead of staying blank. loadImages and the URL
 * form of loadRoundImage load nothing unless the context is an Activity that is not finishing.
 */
package com.mitara.pro.utils

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.widget.ImageView

import com.blankj.utilcode.util.SizeUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.mivalio.common.image.transform.BlurTransformation

class GlideUtils {
    /**
     * instance holds Holder's single object, so every caller shares one GlideUtils, which keeps no
     * state of its own.
     */
    object Holder { val INSTANCE = GlideUtils() }
    companion object {
        @JvmField val instance: GlideUtils = Holder.INSTANCE
        @JvmStatic fun getInstance() = instance
    }

    /**
     *  加载高斯模糊的图片，从网络
     */
    fun loadBlurTransImage(context: Context?, iv: ImageView?, url: Any?, radius: Int, error: Int) {
        // Any non-null url, not only a String, is handed to Glide; context and iv must be non-null
        // or !! throws NullPointerException.
        if (url != null) {
            Glide.with(context!!)
                .asBitmap()
                .load(url)
                .error(error)
                .placeholder(error)
                .transition(BitmapTransitionOptions().crossFade())
                .transform(BlurTransformation(radius))
                .into(iv!!)
        } else {
            // A null url shows the error drawable cropped to a circle, not blurred.
            loadCircleImage(context, iv, error, error)
        }
    }

    /**
     *  加载圆形的图片，从网络
     */
    fun loadCircleImage(context: Context?, iv: ImageView?, url: String?, error: Int) {
        // TextUtils.isEmpty treats null and "" alike, so both take the resource branch.
        if (!TextUtils.isEmpty(url)) {
            Glide.with(context!!)
                    .load(url)
                    .error(error)
                    .placeholder(error)
                    .transition(DrawableTransitionOptions().crossFade())
                    .transform(CircleCrop())
                    .into(iv!!)
        } else {
            loadCircleImage(context, iv, error, error)
        }
    }

    /**
     *  加载图片，从网络
     */
    fun loadImage(context: Context?, iv: ImageView?, url: String?, error: Int) {
        if (!TextUtils.isEmpty(url)) {
            Glide.with(context!!)
                    .load(url)
                    .error(error)
                    .placeholder(error)
                    .transition(DrawableTransitionOptions().crossFade())
                    .into(iv!!)
        } else {
            loadImage(context, iv, error, error)
        }
    }

    /**
     * 加载图片，从网络
     */
    fun loadImages(context: Context?, iv: ImageView, url: String?, error: Int) {
        // For a non-Activity context or a finishing Activity, nothing is loaded and iv is left
        // unchanged.
        if (context != null && context is Activity) {
            if (!context.isFinishing) {
                if (!TextUtils.isEmpty(url)) {
                    Glide.with(context)
                            .load(url)
                            .centerCrop()
                            .error(error)
                            .placeholder(error)
                            .into(iv)
                } else {
                    loadImage(context, iv, error, error)
                }
            }
        }
    }

    /**
     *  加载圆角图片
     */
    fun loadRoundImage(context: Context?, iv: ImageView, url: String?, roundingRadius: Int, error: Int) {
        if (context != null && context is Activity) {
            if (!context.isFinishing) {
                if (!TextUtils.isEmpty(url)) {
                    Glide.with(context)
                            .load(url)
                            .centerCrop()
                            .error(error)
                            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                            .transition(DrawableTransitionOptions.withCrossFade(500))
                            .transform(CenterCrop(), RoundedCorners(SizeUtils.dp2px(roundingRadius.toFloat())))
                            .into(iv)
                } else {
                    // The arguments are reordered for the resource overload: roundingRadius first,
                    // then error as both the resource and the placeholder.
                    loadRoundImage(context, iv, roundingRadius, error, error)
                }
            }
        }
    }

    /**
     *  加载圆形的图片，从本地
     */
    fun loadCircleImage(context: Context?, iv: ImageView?, resId: Int, error: Int) {
        // Unlike the URL loaders, this sets no error drawable or crossfade; error serves only as
        // the placeholder.
        Glide.with(context!!)
                .load(resId)
                .placeholder(error)
                .transform(CircleCrop())
                .into(iv!!)
    }

    /**
     *  加载图片，从本地
     */
    fun loadImage(context: Context?, iv: ImageView?, resId: Int, error: Int) {
        Glide.with(context!!)
                .load(resId)
                .placeholder(error)
                .into(iv!!)
    }

    /**
     *  加载矩形圆角图片
     */
    fun loadRoundImage(context: Context, iv: ImageView, roundingRadius: Int, resId: Int, error: Int) {
        Glide.with(context)
                .load(resId)
                .placeholder(error)
                .transform(CenterCrop(), RoundedCorners(SizeUtils.dp2px(roundingRadius.toFloat())))
                .into(iv)
    }
}
