/*
 * Collects an identity card binding: photos of the front and back of the card, plus name, card
 * number, address and validity, which are sent to the server through BindPresenter. Tapping either
 * photo area sets tag and opens a camera-or-gallery menu, and the picked image path is stored on
 * the side that tag names. Submitting checks the fields in a fixed order and stops at the first
 * failure with a toast. If no uploaded object keys are cached, both local files are uploaded
 * through OssService and the bind runs after the upload; otherwise the bind runs at once. A
 * successful bind returns result code 200 to the caller and closes the screen.
 */
package com.mitara.pro.activity.mine.bind

import android.net.Uri
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ToastUtils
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
import com.mitara.pro.dialog.DialogPickerTime
import com.mitara.pro.enums.BucketEnum
import com.mitara.pro.presenter.BindPresenter
import com.mitara.pro.upload.OssService
import com.mitara.pro.utils.GlideEngine
import com.mitara.pro.utils.GlideUtils
import com.zhouyou.http.callback.ProgressDialogCallBack
import com.zhouyou.http.exception.ApiException

class BindCardActivity : BaseActivity<BindPresenter>() {
    // 1 = front side of the card is being picked, 2 = back side
    var tag = 1
    /**
     * The text fields below are read from the views only when the bind button is pressed, so they
     * hold the values of the last submit attempt.
     */
    private var nickname: String? = null
    private var cardNumber: String? = null
    private var idAddress: String? = null
    private var validity: String? = null
    /**
     * Local file paths of the chosen front and back images; both must be set before a submit can
     * pass the first check.
     */
    private var frontFilePath: String? = null
    private var backFilePath: String? = null
    /**
     * Object keys returned by the upload. They stay cached after a failed bind, so a later submit
     * calls bind_card directly and does not upload the same files again.
     */
    private var card_img_front: String? = null
    private var card_img_back: String? = null

    private fun bind_card() {
        // The presenter receives the uploaded object keys, not the local file paths.
        presenter!!.bind_card(
            card_img_front,
            card_img_back,
            nickname,
            cardNumber,
            idAddress,
            validity,
            object : ProgressDialogCallBack<Any>(mProgressDialog, true, true) {
                override fun onError(e: ApiException?) {
                    super.onError(e)
                    // e may be null, in which case the toast text is the string "null".
                    runOnUiThread { ToastUtils.showShort(e?.message.toString()) }
                }

                override fun onSuccess(t: Any?) {
                    // Result code 200 is what the launching screen receives on success.
                    setResult(200)
                    runOnUiThread { ToastUtils.showShort("绑定成功") }
                    finish()
                }
            })
    }

    override fun useLoadSir(): Boolean {
        return false
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_bind_card
    }

    override fun onRetryBtnClick() {}

    override fun setTitle() {
        findViewById<TextView>(R.id.title_name).text = "绑定身份证"
        findViewById<ImageView>(R.id.title_left_view).setImageResource(R.mipmap.icon_return_black)
    }

    override fun createPresenter(): BindPresenter {
        return BindPresenter()
    }

    override fun initView() {}
    override fun initData() {}
    override fun initListener() {
        findViewById<View>(R.id.title_left_view).setOnClickListener { finish() }
        findViewById<View>(R.id.iv_card_front).setOnClickListener {
            tag = 1
            openOption()
        }
        findViewById<View>(R.id.iv_card_back).setOnClickListener {
            tag = 2
            openOption()
        }
        findViewById<View>(R.id.tv_validity).setOnClickListener {
            DialogPickerTime(this@BindCardActivity, false, object : DialogPickerTime.DialogPickerTimeCallBack {
                override fun onPickerTimeCallBack(date: String) {
                    // An empty date leaves the current text unchanged; otherwise dashes become
                    // dots, so "yyyy-MM-dd" is shown as "yyyy.MM.dd" and that text is later read
                    // as validity.
                    if (!TextUtils.isEmpty(date)) {
                        findViewById<TextView>(R.id.tv_validity).text =
                            date.replace("-", ".")
                    }
                }
            })
        }
        findViewById<SuperButton>(R.id.sb_bind).setOnClickListener {
            ActivityUtils.startActivity(
                BindCardActivity::class.java
            )
        }

        // This listener replaces the one set just above, because a view keeps only its last click
        // listener.
        findViewById<SuperButton>(R.id.sb_bind).setOnClickListener {
            // Photos are checked before any text field, so a missing photo is reported even when
            // every field is empty.
            if (TextUtils.isEmpty(frontFilePath) || TextUtils.isEmpty(backFilePath)) {
                ToastUtils.showShort("请选择上传身份证")
                return@setOnClickListener
            }
            nickname =
                (findViewById<View>(R.id.et_nickname) as EditText).text
                    .toString()
            if (TextUtils.isEmpty(nickname)) {
                ToastUtils.showShort("请填写姓名")
                return@setOnClickListener
            }
            // The length is counted in UTF-16 chars. A 1-char name fails, and 2 to 15 chars pass.
            if (nickname!!.length < 2 || nickname!!.length > 15
            ) {
                ToastUtils.showShort("请输入2-15位姓名")
                return@setOnClickListener
            }

            cardNumber =
                (findViewById<View>(R.id.et_sfz_number) as EditText).text
                    .toString()
            if (TextUtils.isEmpty(cardNumber)) {
                ToastUtils.showShort("请填写身份证号码")
                return@setOnClickListener
            }
            // Only the length is checked here: 14 chars fails, while 15, 16, 17 or 18 chars all
            // pass.
            if (cardNumber!!.length < 15 || cardNumber!!.length > 18
            ) {
                ToastUtils.showShort("身份证号码格式不正确")
                return@setOnClickListener
            }

            idAddress =
                (findViewById<View>(R.id.et_idAddress) as EditText).text
                    .toString()
            if (TextUtils.isEmpty(idAddress)) {
                ToastUtils.showShort("请填写身份证件地址")
                return@setOnClickListener
            }

            validity =
                (findViewById<View>(R.id.tv_validity) as TextView).text
                    .toString()
            if (TextUtils.isEmpty(validity)) {
                ToastUtils.showShort("请填写身份证有限期")
                return@setOnClickListener
            }


            // If either key is missing, both files are uploaded again. The list order fixes which
            // returned key is treated as the front and which as the back.
            if (TextUtils.isEmpty(card_img_front) || TextUtils.isEmpty(card_img_back)) {
                val list: MutableList<String> =
                    ArrayList<String>()
                list.add(frontFilePath!!)
                list.add(backFilePath!!)
                sycPutMultipleFile(list)
            } else {
                bind_card()
            }
        }
    }

    /**
     * Handles the picker result for the side chosen by tag and ignores a null or empty list. Only
     * the first item is used, which matches single-image selection.
     */
    private fun onResultMedia(list: List<LocalMedia>?) {
        if (list == null) {
            return
        }
        if (list.isEmpty()) {
            return
        }
        val localMedia = list[0]
        // The compressed file is used only when the image was both cropped and compressed.
        // Otherwise the crop path or the original path is used, and a content URI is turned into a
        // file path with PictureFileUtils.getPath.
        val imagePath = if ((localMedia.isCut && localMedia.isCompressed)) {
            localMedia.compressPath
        } else if (localMedia.isCut) {
            if (PictureMimeType.isContent(localMedia.cutPath)) {
                PictureFileUtils.getPath(this, Uri.parse(localMedia.cutPath))
            } else {
                localMedia.cutPath
            }
        } else {
            if (PictureMimeType.isContent(localMedia.path)) {
                PictureFileUtils.getPath(this, Uri.parse(localMedia.path))
            } else {
                localMedia.path
            }
        }
        // Both cached keys are cleared whenever either image changes. This forces the next submit
        // to upload the new image, and the upload always sends both files.
        card_img_front = null
        card_img_back = null
        // Any tag other than 1 is treated as the back side.
        if (tag == 1) {
            frontFilePath = imagePath
            findViewById<ImageView>(R.id.iv_font_suc).visibility =
                View.VISIBLE
            GlideUtils.getInstance().loadImage(
                this,
                findViewById<ImageView>(R.id.iv_card_front), imagePath,
                R.drawable.nim_list_item_selector
            )
        } else {
            backFilePath = imagePath
            findViewById<ImageView>(R.id.iv_back_suc).visibility =
                View.VISIBLE
            GlideUtils.getInstance().loadImage(
                this, findViewById<ImageView>(R.id.iv_card_back), imagePath,
                R.drawable.nim_list_item_selector
            )
        }
    }

    private fun openOption() {
        DialogMenuOption(
            this,
            arrayOf("拍照", "从手机相册选择"), object : View.OnClickListener {
                override fun onClick(view: View?) {
                    val id: Int? = view?.id
                    // The tv_menu2 id opens the gallery and the tv_menu1 id opens the camera. A
                    // null view, or any other id, does nothing.
                    if ((id != null) && (id == R.id.tv_menu2)) {
                        picture_gallery()
                    } else if ((id != null) && (id == R.id.tv_menu1)) {
                        picture_photograph()
                    }
                }
            })
    }

    private fun picture_photograph() {
        // The camera result is cropped to a 3:2 ratio and compressed. This is the same crop ratio
        // the gallery path uses, so both sides are prepared the same way.
        PictureSelector.create(this)
            .openCamera(PictureMimeType.ofImage())
            .imageEngine(GlideEngine.getInstance())
            .rotateEnabled(true)
            .scaleEnabled(true)
            .isEnableCrop(true)
            .withAspectRatio(3, 2)
            .isCompress(true)
            .forResult(object : OnResultCallbackListener<LocalMedia> {
                override fun onResult(list: MutableList<LocalMedia>?) {
                    if (list != null && !list.isEmpty()) {
                        onResultMedia(list)
                    }
                }

                // A cancelled picker changes nothing, so the previous image and cached keys are
                // kept.
                override fun onCancel() {}
            })
    }

    private fun picture_gallery() {
        PictureSelector.create(this)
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
            .forResult(object : OnResultCallbackListener<LocalMedia> {
                override fun onResult(list: MutableList<LocalMedia>?) {
                    if (list != null && !list.isEmpty()) {
                        onResultMedia(list)
                    }
                }

                override fun onCancel() {}
            })
    }

    private fun sycPutMultipleFile(list: List<String>) {
        // The progress dialog stays up until failure or success dismisses it. The progress
        // callback below does not update it.
        DialogMaker.showProgressDialog(this, "上传中...")
        OssService.getInstance().sycPutMultipleFile(
            BucketEnum.AVATAR.key, list,
            object : OssService.IOssMultipleCallBack {
                // On failure no keys are stored, so the next submit tries the upload again.
                override fun failure() {
                    runOnUiThread(Runnable {
                        DialogMaker.dismissProgressDialog()
                        ToastUtils.showShort("上传失败请重新上传")
                    })
                }

                // Only the dialog dismissal is posted to the UI thread. The key assignment and the
                // bind_card call run on whatever thread invokes this callback.
                override fun success(objectKeys: List<String>) {
                    runOnUiThread(Runnable {
                        DialogMaker.dismissProgressDialog()
                    })
                    // Index 0 is taken as the front and index 1 as the back, matching the order in
                    // which frontFilePath and backFilePath were added to the upload list.
                    card_img_front = objectKeys.get(0)
                    card_img_back = objectKeys.get(1)
                    bind_card()
                }

                override fun progress(progress: Int) {}
            })
    }
}
