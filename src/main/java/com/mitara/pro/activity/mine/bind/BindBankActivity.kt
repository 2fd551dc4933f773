/*
 * Collects the details for binding a bank card and submits them through BindPresenter: a photo of
 * the card, the holder's name, an ID number, the chosen bank, the card number, a reserved phone
 * number and an SMS code. The photo comes from the camera or the gallery, cropped to 3:2, and its
 * local path is kept in filePath. On submit the form is checked field by field. If bank_img holds
 * no URL yet, the photo is first uploaded through OssService, and that upload's success callback
 * calls bind_bank. The bank name comes back from BankListActivity through onActivityResult, and
 * the SMS code is requested through a throttled click stream.
 */
package com.mitara.pro.activity.mine.bind

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.ToastUtils
import com.jakewharton.rxbinding2.view.RxView
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.luck.picture.lib.tools.PictureFileUtils
import com.mivalio.common.dialog.DialogMaker
import com.mivalio.common.widget.super_view.SuperButton
import com.mivalio.progect.base.BaseActivity
import com.mitara.pro.R
import com.mitara.pro.dialog.DialogMenuOption
import com.mitara.pro.enums.BucketEnum
import com.mitara.pro.http.BaseUrl
import com.mitara.pro.presenter.BindPresenter
import com.mitara.pro.upload.OssService
import com.mitara.pro.utils.GlideEngine
import com.mitara.pro.utils.GlideUtils
import com.mitara.pro.utils.TimerUtils
import com.zhouyou.http.callback.ProgressDialogCallBack
import com.zhouyou.http.callback.SimpleCallBack
import com.zhouyou.http.exception.ApiException
import io.reactivex.functions.Consumer
import java.util.concurrent.TimeUnit

class BindBankActivity : BaseActivity<BindPresenter>() {

    /**
     * Local path of the chosen card photo, set by onResultMedia. It stays null until a photo is
     * picked, and the submit click checks it first.
     */
    private var filePath: String? = null
    /**
     * Full URL built after a successful upload, BaseUrl.AVATAR_PATH plus the object key. Once it
     * is non-empty, later submits skip the upload and reuse it.
     */
    private var bank_img: String? = null
    /**
     * These values are read from the inputs at submit time and passed unchanged to the presenter;
     * phoneNumber is also written by the code-request click.
     */
    private var nickname: String? = null
    private var cardNumber: String? = null
    private var bankName:String? = null
    private var bankNumber: String? = null
    private var phoneNumber: String? = null
    private var code: String? = null


    override fun getLayoutId(): Int {
        return R.layout.activity_bind_bank
    }

    override fun createPresenter(): BindPresenter {
        return BindPresenter()
    }

    override fun useLoadSir(): Boolean {
        return false
    }

    override fun initData() {

    }

    override fun onRetryBtnClick() {

    }


    /**
     * 做绑定银行卡操作
     */

    private fun bind_bank(){
        // ProgressDialogCallBack is given mProgressDialog for the request. On success the result
        // code is set to 200 before finish(), so the calling screen can tell that a card was
        // bound.
        presenter!!.bind_bank(bank_img,nickname,cardNumber,bankName,bankNumber,phoneNumber,code,object :
            ProgressDialogCallBack<Any>(mProgressDialog,true,true){
            override fun onSuccess(t: Any?) {
                setResult(200)
                // Toasts go through runOnUiThread so they run on the main thread, whichever thread
                // delivers the callback.
                runOnUiThread { ToastUtils.showShort("绑定成功") }
                finish()
            }

            override fun onError(e: ApiException?) {
                // The base callback does its own error handling first, then the server message is
                // shown.
                super.onError(e)
                runOnUiThread { ToastUtils.showShort("${e?.message}")  }
            }
        })
    }


    override fun initView() {
    }

    /**
     * 获取到图片后的处理
     */
    @SuppressLint("CheckResult")
    fun onResultMedia(selectList: MutableList<LocalMedia>?) {
        // Only the first item is used, and a null or empty list leaves filePath as it was. The
        // gallery runs in single mode, so one item is expected.
        if (selectList != null && selectList.isNotEmpty()) {
            val media: LocalMedia = selectList[0]
            filePath =
                when {
                    // This branch is checked first because a cropped then compressed image lives
                    // at compressPath; testing isCut alone first would pick the uncompressed crop.
                    media.isCut && media.isCompressed -> {
                        // 裁剪并压缩过
                        media.compressPath
                    }
                    media.isCut -> {
                        if (PictureMimeType.isContent(media.cutPath)) {
                            PictureFileUtils.getPath(this, Uri.parse(media.cutPath))
                        } else {
                            // 裁剪过
                            media.cutPath
                        }
                    }
                    // 原图
                    else -> if (PictureMimeType.isContent(media.path)) {
                        PictureFileUtils.getPath(this, Uri.parse(media.path))
                    } else {
                        media.path
                    }
                }
            //显示选中的银行卡图片
            findViewById<ImageView>(R.id.iv_font_suc).visibility = View.VISIBLE
           // Shows the picked photo in iv_yhk, with the drawable as placeholder; iv_font_suc is
           // made visible beside it to mark that a photo was chosen.
           GlideUtils.getInstance().loadImage(this,findViewById(R.id.iv_yhk),filePath,R.drawable.nim_list_item_selector)
        }
    }


    /**
     *执行文件上传处理
     */
    private fun sycPutSingleFile() {
        // The dialog holds off further taps until a callback below dismisses it.
        DialogMaker.showProgressDialog(this, "上传中...", false)
        // Uploads filePath under the BucketEnum.AVATAR key. Progress updates are ignored; only
        // success and failure drive the flow.
        OssService.getInstance().sycPutSingleFile(
            BucketEnum.AVATAR.key, filePath, object : OssService.IOssCallBack {
                override fun progress(progress: Int) {

                }

                override fun success(objectKey: String) {
                    runOnUiThread { DialogMaker.dismissProgressDialog() }
                    // The URL is stored before bind_bank runs, so a failed bind can be resubmitted
                    // without uploading again.
                    bank_img = BaseUrl.AVATAR_PATH + objectKey
                    bind_bank()
                }

                // bank_img stays unset here, so the next submit tries the upload again.
                override fun failure() {
                    runOnUiThread {
                        DialogMaker.dismissProgressDialog()
                        ToastUtils.showShort("上传失败请重新上传")
                    }
                }
            })
    }

    override fun initListener() {

        this.findViewById<ImageView>(R.id.title_left_view).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                finish()
            }
        })

        //获取银行卡照片
        findViewById<ImageView>(R.id.iv_yhk).setOnClickListener(object  :View.OnClickListener{
            override fun onClick(v: View?) {
                // The listener tells the two menu entries apart by view id, tv_menu1 for the
                // camera and tv_menu2 for the gallery, so it depends on DialogMenuOption giving
                // its rows those ids.
                DialogMenuOption(
                    this@BindBankActivity, arrayOf("拍照", "从手机相册选择"),object :View.OnClickListener{
                        override fun onClick(v: View?) {
                            when (v?.id) {
                                R.id.tv_menu1 -> {
                                    // Camera capture with rotation, scaling, a 3:2 crop and
                                    // compression, so the result normally takes the compressPath
                                    // branch of onResultMedia.
                                    PictureSelector.create(this@BindBankActivity)
                                        .openCamera(PictureMimeType.ofImage())
                                        .imageEngine(GlideEngine.getInstance())
                                        .rotateEnabled(true)
                                        .scaleEnabled(true)
                                        .isEnableCrop(true)
                                        .withAspectRatio(3, 2)
                                        .isCompress(true)
                                        .forResult(object :OnResultCallbackListener<LocalMedia>{
                                            override fun onResult(medias: MutableList<LocalMedia>?) {
                                                if(!medias.isNullOrEmpty()){
                                                    onResultMedia(medias)
                                                }
                                            }
                                            override fun onCancel() {

                                            }
                                        })
                                }
                                R.id.tv_menu2 -> {
                                    // Gallery pick in single mode with four columns, no camera
                                    // tile and no GIFs, using the same 3:2 crop and compression as
                                    // the camera path.
                                    PictureSelector.create(this@BindBankActivity)
                                        .openGallery(PictureMimeType.ofImage())
                                        .imageEngine(GlideEngine.getInstance())
                                        .theme(R.style.picture_white_style)
                                        .imageSpanCount(4)
                                        .selectionMode(PictureConfig.SINGLE)
                                        .isCamera(false)
                                        .isGif(false)
                                        .rotateEnabled(true)
                                        .scaleEnabled(true)
                                        .isEnableCrop(true)
                                        .withAspectRatio(3, 2)
                                        .isCompress(true)
                                        .forResult(object :OnResultCallbackListener<LocalMedia>{
                                            override fun onResult(medias: MutableList<LocalMedia>?) {
                                                if(!medias.isNullOrEmpty()){
                                                    onResultMedia(medias)
                                                }
                                            }
                                            override fun onCancel() {

                                            }
                                        })

                                }
                            }
                        }
                    }
                )
            }
        })

        //获取验证码
        addDisposable(RxView.clicks(findViewById(R.id.tv_get_code))
            .throttleFirst(1, TimeUnit.SECONDS)
            .subscribe(object : Consumer<Any?> {
                // throttleFirst lets at most one click per second reach here, so rapid taps don't
                // send several SMS requests.
                override fun accept(t: Any?) {
                    KeyboardUtils.hideSoftInput(findViewById<View>(R.id.et_phone_number))
                    phoneNumber = findViewById<EditText>(R.id.et_phone_number).text.toString()
                    // An empty number stops with a toast; otherwise only the length is tested, so
                    // exactly 11 characters are needed. For example, 10 digits is rejected.
                    if (TextUtils.isEmpty(phoneNumber)) {
                        ToastUtils.showShort(getString(R.string.input_phone_number))
                        return
                    } else if (phoneNumber!!.length != 11) {
                        ToastUtils.showShort(getString(R.string.input_correct_phone_number))
                        return
                    }
                    presenter!!.send(phoneNumber, object : SimpleCallBack<Any>() {
                        override fun onSuccess(t: Any?) {
                            // Starts the countdown on tv_get_code through TimerUtils once the
                            // server accepts the request.
                            TimerUtils.bindPhoneTimer(findViewById(R.id.tv_get_code))

                        }
                        override fun onError(e: ApiException?) {
                            // Every failure shows its message.
                            runOnUiThread { ToastUtils.showShort("${e?.message}")  }
                        }
                    })
                }

            }))


        //选择开户银行
        findViewById<TextView>(R.id.tv_bank_name).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                    // Request code 200 must match the check in onActivityResult, or the chosen
                    // bank is not shown.
                    ActivityUtils.startActivityForResult(this@BindBankActivity,BankListActivity::class.java,200)
            }
        })

        //绑定银行卡
        findViewById<SuperButton>(R.id.sb_bind).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // The checks run in screen order, and the first one that fails shows its toast and
                // stops the submit. Length checks are inclusive: name 2 to 15, ID 15 to 18, card
                // number 16 to 19 characters.
                if(TextUtils.isEmpty(filePath)){
                    ToastUtils.showShort("请选择上传的银行卡")
                    return
                }

                nickname = findViewById<EditText>(R.id.et_nickname).text.toString()
                if(TextUtils.isEmpty(nickname)){
                    ToastUtils.showShort("请填写姓名")
                    return
                }

                // For example, a 2-character name passes and a 16-character name is rejected.
                if(nickname!!.length <2 || nickname!!.length >15){
                    ToastUtils.showShort("请输入2-15位姓名")
                    return
                }

                cardNumber = findViewById<EditText>(R.id.et_sfz_number).text.toString()
                if(TextUtils.isEmpty(cardNumber)){
                    ToastUtils.showShort("请填写身份证号码")
                    return
                }
                // Only length is checked here: 15 or 18 characters pass, 14 fails, and the
                // characters themselves are not inspected.
                if(cardNumber!!.length <15 ||cardNumber!!.length >18 ){
                    ToastUtils.showShort("身份证号码格式不正确")
                    return
                }

                // The text is read back from the TextView that onActivityResult fills with the
                // chosen bank.
                bankName = findViewById<TextView>(R.id.tv_bank_name).text.toString()
                if(TextUtils.isEmpty(bankName)){
                    ToastUtils.showShort("请选择开户银行")
                    return
                }

                bankNumber = findViewById<EditText>(R.id.et_bank_number).text.toString()
                if(TextUtils.isEmpty(bankNumber)){
                    ToastUtils.showShort("请填写银行卡号")
                    return
                }
                // For example, a 16-digit card number passes and a 20-digit one fails.
                if(bankNumber!!.length<16 || bankNumber!!.length>19){
                    ToastUtils.showShort("请输入16-19位银行卡号")
                    return
                }

                // The number is read again because it may have been edited after the code was
                // requested. Here only emptiness is checked, not the 11-character rule used when
                // requesting a code.
                phoneNumber = findViewById<EditText>(R.id.et_phone_number).text.toString()

                if(TextUtils.isEmpty(phoneNumber)){
                    ToastUtils.showShort("请填写您的银行预留手机号码")
                    return
                }

                code = findViewById<EditText>(R.id.et_code).text.toString()
                if(TextUtils.isEmpty(code)){
                    ToastUtils.showShort("请填写短信验证码")
                    return
                }

                // A non-empty bank_img means an earlier upload succeeded, so binding goes straight
                // to the presenter.
                if(!TextUtils.isEmpty(bank_img)){
                    bind_bank()
                }else{
                    sycPutSingleFile()
                }

            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both the request code and the result code must be 200 and data present; the bankName
        // extra then replaces the bank field's text.
        if(requestCode ==200&& resultCode ==200 && data!=null){
            findViewById<TextView>(R.id.tv_bank_name).text =data.getStringExtra("bankName")
        }
    }


    override fun setTitle() {
        // Sets the header text and back icon; the click on that icon is wired in initListener and
        // finishes the activity.
        findViewById<TextView>(R.id.title_name).text = "绑定银行卡"
        this.findViewById<ImageView>(R.id.title_left_view).setImageResource(R.mipmap.icon_return_black)
    }
}
