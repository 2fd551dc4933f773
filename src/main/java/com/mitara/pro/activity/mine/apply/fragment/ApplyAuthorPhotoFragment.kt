/*
 * Lets the user pick one image from the gallery, square-cropped and compressed, and hands its file
 * path to the hosting ApplyAuthorActivity. PictureSelector returns its result to an inline
 * callback. That callback chooses the best available path, shows the image in the preview and
 * passes the path to the activity. It then relabels the pick button and restyles and enables the
 * next button, whose click asks the activity to advance its steps. The fragment keeps no fields;
 * the picked state lives only in the views and in the activity.
 */
package com.mitara.pro.activity.mine.apply.fragment

import android.net.Uri
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.SizeUtils
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.luck.picture.lib.tools.PictureFileUtils
import com.makeramen.roundedimageview.RoundedImageView
import com.mivalio.common.widget.super_view.SuperButton
import com.mivalio.progect.base.BaseFragment
import com.mitara.pro.R
import com.mitara.pro.activity.mine.apply.ApplyAuthorActivity
import com.mitara.pro.base.BasePresenter
import com.mitara.pro.utils.GlideEngine
import com.mitara.pro.utils.GlideUtils

class ApplyAuthorPhotoFragment : BaseFragment<BasePresenter?>() {

    override fun getLayoutId(): Int {
        return R.layout.fragment_apply_author_photo
    }

    override fun getArgument() {}

    override fun initView() {
    }

    override fun initListener() {
        // The click casts the host to ApplyAuthorActivity, so this fragment only works inside that
        // activity; this file sets isEnabled to true only after a successful pick.
        requireView().findViewById<SuperButton>(R.id.sb_next).setOnClickListener {
            (activity as ApplyAuthorActivity).setSteps()
        }
        requireView().findViewById<SuperButton>(R.id.sb_take_photo).setOnClickListener {
            // The builder asks for a single image with cropping locked to a 1:1 ratio and
            // compression on, so a normal result is both cut and compressed.
            PictureSelector.create(this@ApplyAuthorPhotoFragment)
                    .openGallery(PictureMimeType.ofImage())
                    .imageEngine(GlideEngine.getInstance())
                    .selectionMode(PictureConfig.SINGLE)
                    .rotateEnabled(true)
                    .scaleEnabled(true)
                    .isCameraAroundState(true)
                    .isEnableCrop(true)
                    .withAspectRatio(1, 1)
                    .isCompress(true)
                    .forResult(object : OnResultCallbackListener<LocalMedia> {
                        override fun onResult(result: List<LocalMedia>?) {
                            // A null or empty result leaves the preview and buttons exactly as
                            // they were, like a cancel does.
                            if (!result.isNullOrEmpty()) {
                                val media = result[0]
                                // The compressed file is preferred, then the cropped one, then the
                                // original. Example: isCut true and isCompressed false gives
                                // cutPath, and if that is a content-scheme string it is turned
                                // into a file path through PictureFileUtils.getPath with the
                                // activity as context.
                                val path: String? = if (media.isCut && media.isCompressed) {
                                    // 裁剪过
                                    media.compressPath
                                } else if (media.isCut) {
                                    // 裁剪过
                                    if (PictureMimeType.isContent(media.cutPath)) PictureFileUtils.getPath(activity, Uri.parse(media.cutPath)) else media.cutPath
                                } else {
                                    // 原图
                                    if (PictureMimeType.isContent(media.path)) PictureFileUtils.getPath(activity, Uri.parse(media.path)) else media.path
                                }
                                (activity as ApplyAuthorActivity).onPhotoFilePath(path)
                                // A 1dp accent-coloured border marks the preview as filled.
                                requireView().findViewById<RoundedImageView>(R.id.iv_photo).setBorderColor(ColorUtils.getColor (R.color.colorAccent))
                                requireView().findViewById<RoundedImageView>(R.id.iv_photo).setBorderWidth(SizeUtils.dp2px(1f).toFloat())
                                // The same path sent to the activity is loaded into the preview,
                                // with a mipmap resource passed alongside it.
                                GlideUtils.getInstance().loadImages(activity, requireView().findViewById(R.id.iv_photo), path, R.mipmap.pic_zhibo_anli)
                                requireView().findViewById<SuperButton>(R.id.sb_take_photo).text = getString(R.string.take_again)
                                // The next button gets a 135-degree gradient between the two
                                // gradient colours, and setUseShape applies it.
                                requireView().findViewById<SuperButton>(R.id.sb_next).setShapeGradientAngle(135)
                                        .setShapeGradientStartColor(ColorUtils.getColor(R.color.gradientStartColor))
                                        .setShapeGradientEndColor(ColorUtils.getColor(R.color.gradientEndColor))
                                        .setUseShape()
                                requireView().findViewById<SuperButton>(R.id.sb_next).isEnabled = true
                            }
                        }

                        // Cancelling the picker does nothing, so an earlier pick stays in place.
                        override fun onCancel() {}
                    })
        }
    }

    override fun initData() {}

    /**
     * No presenter is created; all work here is view-side.
     */
    override fun createPresenter(): BasePresenter? {
        return null
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * The factory takes no arguments, matching the empty getArgument.
         */
        fun newInstance(): ApplyAuthorPhotoFragment {
            return ApplyAuthorPhotoFragment()
        }
    }
}
