/*
 * Lets the user fill in a profile avatar and nickname, either of which may already be under
 * review. initData reads two review flags from the intent extras and queries the user centre; the
 * flags decide what is prefilled from the server and what stays editable. A picked image's local
 * path lands in filePath through onActivityResult, and the confirm button validates the nickname
 * into nickname, uploads filePath through OssService and builds portrait from the returned key.
 * user_info_update then sends nickname and portrait together and closes the screen on success.
 */
package com.mitara.pro.activity.login

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import com.blankj.utilcode.util.ToastUtils
import com.jakewharton.rxbinding2.view.RxView
import com.jakewharton.rxbinding2.widget.RxTextView
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.tools.PictureFileUtils
import com.makeramen.roundedimageview.RoundedImageView
import com.mivalio.common.widget.super_view.SuperButton
import com.mivalio.progect.base.BaseActivity
import com.mitara.pro.R
import com.mitara.pro.bean.UserInfoBean
import com.mitara.pro.presenter.UserInfoPresenter
import com.mitara.pro.utils.GlideUtils
import com.mitara.pro.utils.PicSelectUtils
import com.mitara.pro.http.BaseUrl
import com.mitara.pro.upload.OssService
import com.mitara.pro.enums.BucketEnum
import com.zhouyou.http.callback.ProgressDialogCallBack
import com.zhouyou.http.callback.SimpleCallBack
import com.zhouyou.http.exception.ApiException
import io.reactivex.functions.Consumer
import java.util.concurrent.TimeUnit

/**
 * 完善信息
 */
class PerfectInformationActivity : BaseActivity<UserInfoPresenter>(){

    /**
     * 用户信息
     */
    private var userInfoBean: UserInfoBean? = null

    /**
     * Read from the "auditNickname" extra and 0 when it is absent. A value of 1 locks the nickname
     * field and skips nickname validation on confirm, while any non-zero value makes initData
     * prefill the field from the server.
     */
    private var auditNickname: Int = 0

    /**
     * Read from the "auditAvatar" extra and 0 when it is absent. A value of 1 blocks picking a new
     * avatar and skips the upload, while any non-zero value makes initData show the server avatar.
     */
    private var auditAvatar : Int= 0

    /**
     * Set only by filterNickname when the text passes its checks. It stays null when the nickname
     * is under review, so the update request then carries no nickname.
     */
    var nickname : String?= null

    /**
     * Full remote address, set only after a successful upload. It stays null when the avatar is
     * under review, so the update carries no portrait.
     */
    private var portrait: String? = null

    /**
     * Local path of the picked image, written in onActivityResult. When the avatar is not under
     * review, confirm refuses to continue while this is empty.
     */
    private var filePath : String? = null

    
    override fun onDestroy() {
        super.onDestroy()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_perfect_information
    }

    override fun initView() {
    }

    /**
     * 重新加载数据
     */
    override fun onRetryBtnClick() {
    }

    override fun useLoadSir() = false
    /**
     * 设置标题
     */
    override fun setTitle() {
        // The right title text reads "skip"; its click handler in initListener just finishes, so
        // nothing is saved.
        val tvRight: TextView = findViewById(R.id.title_text_right)
        tvRight.text = getString(R.string.skip)
    }

    override fun initData() {
        val bundle = intent.extras
        // Without extras both flags stay 0, so nothing is prefilled and both fields stay editable.
        if (bundle != null) {
            auditNickname = bundle.getInt("auditNickname")
            auditAvatar = bundle.getInt("auditAvatar")
        }
        presenter!!.query_user_center(object :
            ProgressDialogCallBack<UserInfoBean>(mProgressDialog, true, true) {
            override fun onError(e: ApiException?) {
                    super.onError(e)
                }
                override fun onSuccess(result: UserInfoBean?) {
                    userInfoBean = result
                    userInfoBean?.let {
                        // This checks != 0 while the listeners check == 1. A flag of 2, for
                        // example, shows the server value here yet leaves the field editable.
                        if (auditAvatar != 0){
                            //更新用户头像
                            GlideUtils.getInstance().loadImages(
                                this@PerfectInformationActivity, findViewById(R.id.iv_avatar), it.avatar, R.mipmap.ic_default_avatar)
                        }
                        if (auditNickname != 0){
                            //更新用户昵称
                            findViewById<EditText>(R.id.et_nickname).setText(it.nickname?:"")
                        }
                    }
                }
            })
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun initListener() {
        // Each time the root view's focus changes, it is made focusable again, in touch mode too.
        findViewById<RelativeLayout>(R.id.rootView).onFocusChangeListener =
            View.OnFocusChangeListener { _, _ ->
                findViewById<RelativeLayout>(R.id.rootView).isFocusable = true
                findViewById<RelativeLayout>(R.id.rootView).isFocusableInTouchMode = true
            }
        findViewById<ImageView>(R.id.title_left_view).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.title_text_right).setOnClickListener {
            finish()
        }
        // 编辑头像
        addDisposable(RxView.clicks(findViewById<RoundedImageView>(R.id.iv_avatar))
            .throttleFirst(1, TimeUnit.SECONDS)
            .subscribe {
                // Clicks are throttled to one per second. With the avatar under review only a
                // toast shows; otherwise a single-image selector opens, and onActivityResult reads
                // its pick under CHOOSE_REQUEST.
                if (auditAvatar == 1){
                    ToastUtils.showLong("你提交的头像已经提交审核，请耐心等待")
                }else{
                    PicSelectUtils.onSelectorSingle(this, true)
                }
            }
        )
        // Returning true consumes the touch, so a nickname under review cannot be edited; false
        // lets the field handle the touch normally.
        findViewById<AppCompatEditText>(R.id.et_nickname).setOnTouchListener { _, _ ->
            if (auditNickname == 1){
                ToastUtils.showLong("你提交的昵称已经提交审核，请耐心等待")
                return@setOnTouchListener true
            }
            return@setOnTouchListener false
        }
        // 确定
        addDisposable(
            RxView.clicks(findViewById<SuperButton>(R.id.sb_confirm))
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(object : Consumer<Any> {
                    override fun accept(o: Any) {
                        // Branch order matters. Both under review only shows a toast. If the
                        // avatar is not under review, an avatar is required and the nickname is
                        // validated first unless it is under review. The last branch is reached
                        // only when the avatar is under review and the nickname is not.
                        when {
                            auditAvatar == 1 && auditNickname == 1 -> {
                                ToastUtils.showShort("你提交的头像、昵称已经提交审核，请耐心等待")
                            }
                            auditAvatar != 1 -> {
                                // 编辑头像时
                                if (auditNickname !=1){
                                    // 编辑昵称时
                                    if (!filterNickname()) return
                                }
                                if (TextUtils.isEmpty(filePath)) {
                                        ToastUtils.showLong("请选择要上传的头像")
                                    } else {
                                        // Upload comes first and the profile update runs only from
                                        // success, so portrait is never sent before it holds the
                                        // remote address.
                                        OssService.getInstance().sycPutSingleFile(
                                            BucketEnum.AVATAR.key,
                                            filePath,
                                            object: OssService.IOssCallBack{
                                                override fun progress(progress: Int) {
                                                }

                                                override fun success(objectKey: String) {
                                                    //上传成功 , 返回文件完整地址
                                                    portrait = "${BaseUrl.AVATAR_PATH}${objectKey}"
                                                    user_info_update()
                                                }

                                                override fun failure() {
                                                    // The toast is posted through runOnUiThread. A
                                                    // failure leaves filePath set, so pressing confirm
                                                    // again retries the same file.
                                                    runOnUiThread {
                                                        ToastUtils.showShort("上传失败请重新上传")
                                                    }
                                                }
                                            })
                                    }
                            }
                            else -> {
                                // Only the nickname is sent here, because portrait is never set on
                                // this path.
                                if (!filterNickname()) return
                                user_info_update()
                            }
                        }
                    }
                })
        )
        // 昵称输入框文字改变时
        addDisposable(RxTextView.textChanges(findViewById<AppCompatEditText>(R.id.et_nickname))
            .subscribe {
                // Any edit hides the error label that filterNickname shows.
                findViewById<TextView>(R.id.tv_nickname_error).visibility = View.GONE
            }
        )
    }

    override fun createPresenter(): UserInfoPresenter {
        return UserInfoPresenter()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK with CHOOSE_REQUEST is handled; a cancelled pick leaves the previous
        // filePath and preview unchanged.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                PictureConfig.CHOOSE_REQUEST -> {
                    val selectList = PictureSelector.obtainMultipleResult(data)
                    if (!selectList.isNullOrEmpty()){
                        val localMedia = selectList[0]
                        // Only the first selected item is used. A cropped and compressed image
                        // gives compressPath; a cropped-only image gives cutPath; otherwise the
                        // original path is used. content: URIs in the last two cases are resolved
                        // to a file path through PictureFileUtils.getPath.
                        filePath = if (localMedia.isCut && localMedia.isCompressed) {
                            localMedia.compressPath
                        } else {
                            // 裁剪过
                            if (localMedia.isCut) {
                                if (PictureMimeType.isContent(localMedia.cutPath)) {
                                    PictureFileUtils.getPath(
                                        this@PerfectInformationActivity,
                                        Uri.parse(localMedia.cutPath)
                                    )
                                } else {
                                    localMedia.cutPath
                                }
                            } else {
                                // 原图地址
                                if (PictureMimeType.isContent(localMedia.path)) {
                                        PictureFileUtils.getPath(
                                            this@PerfectInformationActivity,
                                            Uri.parse(localMedia.path)
                                        )
                                } else {
                                    localMedia.path
                                }
                            }
                        }
                        // Previews the local file in the avatar view before any upload; the server
                        // avatar is not changed yet.
                        GlideUtils.getInstance().loadImages(
                            this, findViewById(R.id.iv_avatar), filePath,
                            R.mipmap.ic_default_avatar
                        )
                    }
                }
            }
        }
    }

    /**
     * 过滤昵称
     */
    private fun filterNickname(): Boolean{
        val nickStr = findViewById<AppCompatEditText>(R.id.et_nickname).text.toString()
        // TextUtils.isEmpty checks only for zero length. A nickname of two spaces therefore passes
        // both this check and the length range.
        return if (TextUtils.isEmpty(nickStr)){
            findViewById<TextView>(R.id.tv_nickname_error).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_nickname_error).text = getString(R.string.input_your_nickname)
            false
        }else{
            // The range is inclusive and counts UTF-16 units: "a" fails, "ab" and a 12-character
            // name pass, and 13 characters fail.
            if (nickStr.length in 2..12) {
                nickname = nickStr
                true
            }else{
                findViewById<TextView>(R.id.tv_nickname_error).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_nickname_error).text = getString(R.string.input_nickname_filter)
                false
            }
        }
    }

    /**
     * 更新用户信息
     */
    private fun user_info_update() {
        // Sends the current nickname and portrait with the other three fields null, so a field not
        // chosen on this screen goes out as null.
        presenter!!.user_info_update(nickname, portrait, null, null, null,
            object : SimpleCallBack<Any>() {
                override fun onError(e: ApiException?) {
                    // On error the message is shown and the screen stays open, so the user can
                    // confirm again.
                    ToastUtils.showShort(e?.message)
                }
                override fun onSuccess(t: Any?) {
                    runOnUiThread {
                        // The toast follows what was actually sent: both fields, only the
                        // nickname, or only the avatar.
                        when {
                            !TextUtils.isEmpty(nickname) && !TextUtils.isEmpty(portrait) -> {
                                ToastUtils.showShort("你提交的头像、昵称已经提交审核，请耐心等待")
                            }
                            !TextUtils.isEmpty(nickname) -> {
                                ToastUtils.showShort("你修改的昵称已提交审核，请耐心等待")
                            }
                            !TextUtils.isEmpty(portrait) -> {
                                ToastUtils.showShort("你修改的头像已提交审核，请耐心等待")
                            }
                        }
                    }
                    // finish runs after any successful update, whichever toast was chosen.
                    finish()
                }
            })
    }

}
