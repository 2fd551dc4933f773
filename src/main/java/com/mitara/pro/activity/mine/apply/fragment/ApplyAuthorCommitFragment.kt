/*
 * Runs the last step of the application: it shows the chosen photo and video, allows submission
 * only after the agreement is checked, then uploads both files and submits them. The paths are
 * copied from the host activity on lazy init. A throttled click starts a chain: the photo upload's
 * success starts the video upload, and that upload's success calls the presenter with both
 * resulting URLs. One progress dialog is opened before the first upload and is closed by whichever
 * step fails or by the final result. After a successful submission a toast is shown and the host
 * activity is finished.
 */
package com.mitara.pro.activity.mine.apply.fragment

import android.os.Bundle
import android.text.TextPaint
import android.text.TextUtils
import android.text.style.ClickableSpan
import android.view.View
import androidx.appcompat.widget.AppCompatCheckBox
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.SpanUtils
import com.blankj.utilcode.util.ToastUtils
import com.jakewharton.rxbinding2.view.RxView
import com.mivalio.common.dialog.DialogMaker
import com.mivalio.progect.base.BaseFragment
import com.mitara.pro.R
import com.mitara.pro.activity.WebViewActivity
import com.mitara.pro.activity.mine.apply.ApplyAuthorActivity
import com.mitara.pro.config.SPConfig
import com.mitara.pro.enums.BucketEnum
import com.mitara.pro.http.BaseUrl
import com.mitara.pro.presenter.UserInfoPresenter
import com.mitara.pro.upload.OssService
import com.mitara.pro.utils.GlideUtils
import com.zhouyou.http.callback.SimpleCallBack
import com.zhouyou.http.exception.ApiException
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.fragment_apply_author_commit.view.*

class ApplyAuthorCommitFragment : BaseFragment<UserInfoPresenter>() {
    companion object {
        fun newInstance(): ApplyAuthorCommitFragment {
            return ApplyAuthorCommitFragment()
        }
    }

    // Copied from the host activity in onLazyInitView. While either path is null or empty, a click
    // on commit does nothing.
    var photoFilePath: String? = null
    var videoFilePath: String? = null
    // Remote URLs built from the upload keys. Both must be non-empty before the audit info is
    // sent.
    var portrait: String? = null
    var videoUrl: String? = null
    override fun getLayoutId(): Int {
        return R.layout.fragment_apply_author_commit
    }

    override fun initListener() {
        // Checking the agreement gives the commit button a 135-degree gradient and enables it.
        // Unchecking gives it a flat grey and disables it, so submission requires agreement.
        view!!.findViewById<AppCompatCheckBox>(R.id.tv_agreement)
                .setOnCheckedChangeListener { buttonView, isChecked ->
                    if (isChecked) {
                        view!!.sb_commit
                                .setShapeGradientAngle(135)
                                .setShapeGradientStartColor(ColorUtils.getColor(R.color.gradientStartColor))
                                .setShapeGradientEndColor(ColorUtils.getColor(R.color.gradientEndColor))
                                .setUseShape()
                        view!!.sb_commit.isEnabled = true
                    } else {
                        view!!.sb_commit
                                .setShapeGradientAngle(135)
                                .setShapeGradientStartColor(ColorUtils.getColor(R.color.gary_cc))
                                .setShapeGradientEndColor(ColorUtils.getColor(R.color.gary_cc))
                                .setUseShape()
                        view!!.sb_commit.isEnabled = false
                    }
                }
        // throttleFirst lets the first click through and drops any others within one second, so a
        // quick double tap cannot start two upload chains.
        addDisposable(RxView.clicks(view!!.sb_commit)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe {
                    if (!TextUtils.isEmpty(photoFilePath) && !TextUtils.isEmpty(videoFilePath)) {
                        upLoadPortrait()
                    }
                })
    }

    // First link of the chain. It shows the progress dialog and uploads the photo to the avatar
    // bucket. On success it prefixes the returned key with AVATAR_PATH and starts the video
    // upload. On failure it closes the dialog on the UI thread and shows a retry toast.
    private fun upLoadPortrait() {
        if (!TextUtils.isEmpty(photoFilePath)) {
            DialogMaker.showProgressDialog(_mActivity, "上传中...")
            OssService.getInstance()
                    .sycPutSingleFile(BucketEnum.AVATAR.key, photoFilePath, object : OssService.IOssCallBack {
                        override fun failure() {
                            activity?.runOnUiThread {
                                DialogMaker.dismissProgressDialog()
                                ToastUtils.showShort("上传失败请重新上传")
                            }
                        }

                        override fun success(objectKey: String) {
                            portrait = BaseUrl.AVATAR_PATH + objectKey
                            upLoadVideo()
                        }

                        override fun progress(progress: Int) {
                        }
                    })
        }
    }

    // Second link of the chain. It opens no dialog of its own and relies on the one opened by
    // upLoadPortrait. On success it forms videoUrl from VIDEO_PATH plus the key and then submits.
    private fun upLoadVideo() {
        if (!TextUtils.isEmpty(videoFilePath)) {
            OssService.getInstance()
                    .sycPutSingleFile(BucketEnum.VIDEO.key, videoFilePath, object : OssService.IOssCallBack {
                        override fun failure() {
                            activity?.runOnUiThread {
                                DialogMaker.dismissProgressDialog()
                                ToastUtils.showShort("上传失败请重新上传")
                            }
                        }

                        override fun success(objectKey: String) {
                            videoUrl = BaseUrl.VIDEO_PATH + objectKey
                            upload_auth_audit_info()
                        }

                        override fun progress(progress: Int) {
                        }
                    })
        }
    }

    private fun upload_auth_audit_info() {
        // The else branch closes the dialog so it does not stay open when a URL is missing.
        if (!TextUtils.isEmpty(portrait) && !TextUtils.isEmpty(videoUrl)) {
            presenter.upload_auth_audit_info(portrait, videoUrl, object : SimpleCallBack<Any>() {
                override fun onError(e: ApiException?) {
                    activity?.runOnUiThread {
                        DialogMaker.dismissProgressDialog()
                        ToastUtils.showLong(e?.message)
                    }
                }

                override fun onSuccess(t: Any?) {
                    activity?.runOnUiThread {
                        DialogMaker.dismissProgressDialog()
                        ToastUtils.showLong("你的主播认证信息已经申请成功，请耐心等待")
                    }
                    // Finishing the activity leaves the whole application flow, because this
                    // fragment is one page of that activity's pager.
                    activity?.finish()
                }

            })
        } else {
            DialogMaker.dismissProgressDialog()
        }
    }

    override fun initData() {
    }


    override fun initView() {
        // Builds the checkbox label with a clickable agreement title that opens a web page titled
        // with the app name. The overridden drawing keeps the title color and removes the
        // underline.
        SpanUtils.with(view!!.findViewById<AppCompatCheckBox>(R.id.tv_agreement))
                .append(" 我已阅读并同意")
                .append("《${SPConfig.app_name()}主播入驻协议》")
                .setForegroundColor(ColorUtils.getColor(R.color.agreement_txt_color))
                .setClickSpan(object : ClickableSpan() {
                    override fun onClick(view: View) {
                        WebViewActivity.startActivity("${SPConfig.app_name()}主播入驻协议", BaseUrl.h5_zhubo_xy)
                    }

                    override fun updateDrawState(ds: TextPaint) {
                        super.updateDrawState(ds)
                        ds.color = ColorUtils.getColor(R.color.agreement_txt_color)
                        //去掉下划线
                        ds.isUnderlineText = false
                    }
                })
                .create()
        // A transparent highlight stops Android from drawing a colored background behind the span
        // when it is tapped.
        view!!.findViewById<AppCompatCheckBox>(R.id.tv_agreement).highlightColor = ColorUtils.getColor(android.R.color.transparent)
    }


    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // The cast requires the host to be ApplyAuthorActivity. Reading the paths here picks up
        // whatever was stored before this page was first shown.
        photoFilePath = (activity as ApplyAuthorActivity).photoFilePath
        videoFilePath = (activity as ApplyAuthorActivity).videoFilePath
        GlideUtils.getInstance().loadImages(
                activity,
                view!!.iv_photo,
                photoFilePath,
                R.mipmap.pic_zhibo_anli
        )
        GlideUtils.getInstance().loadImages(
                activity,
                view!!.iv_video,
                videoFilePath,
                R.mipmap.pic_zhibo_anli
        )
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun getArgument() {
    }

    override fun createPresenter(): UserInfoPresenter {
        return UserInfoPresenter()
    }

}
