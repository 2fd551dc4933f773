/*
 * Records a video for the author application through Camera2Activity and passes the resulting path
 * to the hosting ApplyAuthorActivity. A click first requests storage, camera and microphone
 * permissions through RxPermissions and starts the camera activity only when all are granted. The
 * outcome comes back through onActivityResult, which updates the preview and buttons and forwards
 * the path. The next button asks the activity to advance its steps.
 */
package com.mitara.pro.activity.mine.apply.fragment

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.SizeUtils
import com.makeramen.roundedimageview.RoundedImageView
import com.mivalio.common.widget.super_view.SuperButton
import com.mivalio.progect.base.BaseFragment
import com.mitara.pro.R
import com.mitara.pro.activity.Camera2Activity
import com.mitara.pro.activity.mine.apply.ApplyAuthorActivity
import com.mitara.pro.base.BasePresenter
import com.mitara.pro.utils.GlideUtils
import com.tbruyelle.rxpermissions2.RxPermissions

class ApplyAuthorVideoFragment : BaseFragment<BasePresenter?>() {

    override fun getLayoutId(): Int {
        return R.layout.fragment_apply_author_video
    }

    override fun getArgument() {

    }

    override fun initView() {

    }

    override fun initListener() {
        // The click casts the host to ApplyAuthorActivity, and the button is enabled here only
        // after a usable path comes back.
        requireView().findViewById<SuperButton>(R.id.sb_next).setOnClickListener {
            (activity as ApplyAuthorActivity).setSteps()
        }
        requireView().findViewById<SuperButton>(R.id.sb_take_video)
                .setOnClickListener {
                    // RxPermissions emits true only when every requested permission is granted; a
                    // denial emits false and nothing starts.
                    RxPermissions(this@ApplyAuthorVideoFragment)
                            .request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
                            .subscribe { granted: Boolean ->
                                if (granted) {
                                    val bundle = Bundle()
                                    // These extras configure Camera2Activity, and the same 258 is
                                    // the result code that onActivityResult later requires.
                                    bundle.putInt("cameraType", 258)
                                    bundle.putInt("showNumber", 1)
                                    // Starting from the fragment sends the result to this
                                    // fragment's onActivityResult rather than only to the
                                    // activity.
                                    ActivityUtils.startActivityForResult(bundle, this@ApplyAuthorVideoFragment, Camera2Activity::class.java, Camera2Activity.REQUEST_CAMERA)
                                }
                            }
                }
    }

    override fun initData() {

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The request code, the result code 258 and a non-null intent must all match; any other
        // return, such as a cancel, is ignored.
        if (requestCode == Camera2Activity.REQUEST_CAMERA && resultCode == 258 && data != null) {
            val bundle = data.extras
            if (bundle != null) {
                val path = bundle.getString(Camera2Activity.REQUEST_PATH, null)
                // A missing or empty REQUEST_PATH leaves the UI unchanged and the activity is not
                // told anything.
                if (path != null && !TextUtils.isEmpty(path)) {
                    requireView().findViewById<RoundedImageView>(R.id.iv_photo).setBorderColor(ColorUtils.getColor(R.color.colorAccent))
                    requireView().findViewById<RoundedImageView>(R.id.iv_photo).setBorderWidth(SizeUtils.dp2px(1f).toFloat())
                    // The returned path is loaded into the preview, with a mipmap resource passed
                    // alongside it.
                    GlideUtils.getInstance().loadImages(activity, requireView().findViewById(R.id.iv_photo), path, R.mipmap.pic_zhibo_anli)
                    requireView().findViewById<SuperButton>(R.id.sb_take_video).text = getString(R.string.take_again)
                    requireView().findViewById<SuperButton>(R.id.sb_next).setShapeGradientAngle(135)
                            .setShapeGradientStartColor(ColorUtils.getColor(R.color.gradientStartColor))
                            .setShapeGradientEndColor(ColorUtils.getColor(R.color.gradientEndColor))
                            .setUseShape()
                    // The path goes to the activity only after the preview and buttons are
                    // updated.
                    requireView().findViewById<SuperButton>(R.id.sb_next).isEnabled = true
                    (activity as ApplyAuthorActivity).onVideoFilePath(path)
                }
            }
        }
    }

    override fun createPresenter(): BasePresenter? {
        // No presenter is created, so this fragment does no data loading.
        return null
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * The factory takes no arguments, matching the empty getArgument.
         */
        fun newInstance(): ApplyAuthorVideoFragment {
            return ApplyAuthorVideoFragment()
        }
    }
}
