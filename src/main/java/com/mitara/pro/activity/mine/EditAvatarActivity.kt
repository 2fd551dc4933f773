/*
 * Shows the user's current avatar and lets them replace it or save it to the device. initData
 * loads the avatar URL from the intent into preview_image and keeps the decoded bitmap in
 * resource, which the save action later writes to the DCIM Camera folder on an IO thread. A new
 * image comes from the camera callback or, for the album, through onActivityResult. Both paths end
 * in onResultMedia, which previews the file, uploads it to object storage and then sends the
 * resulting URL to the profile update. Replacing is blocked while auditAvatar is 1, and onDestroy
 * cancels any upload still running.
 */
package com.mitara.pro.activity.mine

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import android.text.TextUtils
import android.widget.ImageView
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.ImageUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.ImageViewTarget
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.luck.picture.lib.tools.DateUtils
import com.luck.picture.lib.tools.PictureFileUtils
import com.luck.picture.lib.tools.SdkVersionUtils
import com.mivalio.progect.base.BaseActivity
import com.mitara.pro.R
import com.mitara.pro.dialog.DialogMenuOption
import com.mitara.pro.enums.BucketEnum
import com.mitara.pro.http.BaseUrl
import com.mitara.pro.presenter.UserInfoPresenter
import com.mitara.pro.upload.OssService
import com.mitara.pro.uikit.common.media.imagepicker.Utils
import com.mitara.pro.utils.GlideEngine
import com.mitara.pro.utils.GlideUtils
import com.mitara.pro.utils.PicSelectUtils
import com.zhouyou.http.callback.SimpleCallBack
import com.zhouyou.http.exception.ApiException
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.io.File
import kotlinx.android.synthetic.main.activity_update_avatar.*
import unnamed.StringHelper

class EditAvatarActivity : BaseActivity<UserInfoPresenter>() {

    /**
     * Avatar URL passed in through the "avatar" extra; when it is null or empty, nothing is loaded
     * into the preview.
     */
    var avatar: String? = null
    /**
     * Bitmap of the avatar as decoded by Glide. It stays null until that load finishes, so the
     * save option does nothing before then.
     */
    private var resource: Bitmap? = null
    /**
     * Review flag from the "auditAvatar" extra, defaulting to 0. The value 1 blocks both the
     * camera and the album options and shows the pending-review toast instead.
     */
    private var auditAvatar: Int = 0
    override fun getLayoutId(): Int {
        return R.layout.activity_update_avatar
    }
    override fun useLoadSir(): Boolean {
        return false
    }
    override fun initView() {

    }

    override fun initData() {
        avatar = intent.getStringExtra("avatar")
        auditAvatar = intent.getIntExtra("auditAvatar", 0)
        if (!TextUtils.isEmpty(avatar)) {
            // Loads into a custom ImageViewTarget rather than straight into the ImageView, so the
            // decoded Bitmap can be kept for the save action.
            Glide.with(this).asBitmap().load(avatar).into(object : ImageViewTarget<Bitmap>(preview_image) {
                    override fun setResource(resource: Bitmap?) {
                        if (resource != null) {
                            this@EditAvatarActivity.resource = resource
                            preview_image.setImageBitmap(resource)
                        }
                    }
                })
        }
    }

    override fun initListener() {
        title_left_view.setOnClickListener { finish() }
        title_right_view.setOnClickListener {
            // The three menu entries are camera, album and save image, mapped in that order to
            // tv_menu1, tv_menu2 and tv_menu3.
            DialogMenuOption(this@EditAvatarActivity, arrayOf("拍照", "从手机相册选择", "保存图片")) {

                when (it?.id) {
                    R.id.tv_menu1 -> {
                        if (auditAvatar == 1) {
                            ToastUtils.showLong("你修改的头像已提交审核，请耐心等待")
                            return@DialogMenuOption
                        }
                        // Camera capture with a forced 1:1 crop and compression. The result
                        // arrives in this callback, not in onActivityResult.
                        PictureSelector.create(this)
                            .openCamera(PictureMimeType.ofImage())
                            .imageEngine(GlideEngine.getInstance())
                            .rotateEnabled(true)
                            .scaleEnabled(true)
                            .isEnableCrop(true)
                            .withAspectRatio(1, 1)
                            .isCompress(true)
                            .forResult(object : OnResultCallbackListener<LocalMedia> {
                                override fun onResult(result: MutableList<LocalMedia>?) {
                                    // Only a non-empty result goes on; a cancel or an empty list
                                    // leaves the current avatar untouched.
                                    if (result != null && result.isNotEmpty()) onResultMedia(
                                        result
                                    )
                                }

                                override fun onCancel() {}
                            })
                    }
                    R.id.tv_menu2 -> {
                        if (auditAvatar == 1) {
                            ToastUtils.showLong("你修改的头像已提交审核，请耐心等待")
                            return@DialogMenuOption
                        }
                        // The album pick returns through onActivityResult with
                        // PictureConfig.CHOOSE_REQUEST, not through a callback here.
                        PicSelectUtils.onSelectorSingle(
                            this@EditAvatarActivity, false
                        )
                    }
                    R.id.tv_menu3 -> {
                        // Saving needs the bitmap from the initial Glide load; if that has not
                        // arrived yet, the tap has no effect.
                        resource?.let { bitmap ->
                            //保存到本地
                            Observable.create(ObservableOnSubscribe<String> { emitter ->
                                if (SdkVersionUtils.checkedAndroid_Q()) {
                                    //android Q版本保存到本地
                                    val path =
                                        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).absolutePath + "/Camera/" + DateUtils.getCreateFileName(
                                            "IMG_"
                                        ) + ".jpg"
                                    // On Android Q and above, the picture is added to the album
                                    // through the app's own FileUtils helper. An empty string is
                                    // emitted on failure so the subscriber can tell the two
                                    // outcomes apart.
                                    if (com.mitara.pro.utils.FileUtils.addPictureToAlbum(this@EditAvatarActivity, resource, path)) {
                                        emitter.onNext(path)
                                    } else {
                                        emitter.onNext("")
                                    }
                                } else {
                                    //保存到本地
                                    val path =
                                        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).absolutePath + "/Camera/" + DateUtils.getCreateFileName(
                                            "IMG_"
                                        ) + ".jpg"
                                    // Below Q, the bitmap is written straight to the DCIM path as
                                    // a JPEG. The path is emitted whatever the outcome, and
                                    // success is checked afterwards by whether the file exists.
                                    ImageUtils.save(
                                        bitmap,
                                        path,
                                        Bitmap.CompressFormat.JPEG
                                    )
                                    emitter.onNext(path)
                                }
                            }).subscribeOn(Schedulers.io())//在子线程中保存
                                .observeOn(AndroidSchedulers.mainThread())//在主线程中弹出结果
                                .subscribe(object : Consumer<String> {
                                    override fun accept(savedPath: String?) {
                                        // Failure is detected differently in each branch: below Q
                                        // by whether the file exists, and on Q and above by the
                                        // empty-string signal.
                                        if (!SdkVersionUtils.checkedAndroid_Q()) {
                                            if (!FileUtils.isFileExists(savedPath)) {
                                                ToastUtils.showShort("保存图片失败")
                                                return
                                            }
                                        } else {
                                            if (TextUtils.isEmpty(savedPath)) {
                                                ToastUtils.showShort("保存图片失败")
                                                return
                                            }
                                        }
                                        // Asks for the new file to be added to the gallery. Any
                                        // exception here is ignored, so the success toast still
                                        // shows.
                                        try {
                                            //刷新相册数据库
                                            Utils.galleryAddPic(
                                                this@EditAvatarActivity,
                                                File(savedPath)
                                            )
                                        } catch (e: Exception) {
                                        }
                                        ToastUtils.showShort("保存图片成功")
                                    }
                                }, object : Consumer<Throwable> {
                                    // Any error thrown while saving ends up here and shows the
                                    // failure toast.
                                    override fun accept(e: Throwable?) {
                                        ToastUtils.showShort("保存图片失败")
                                    }
                                })
                        }
                    }
                }
            }
        }
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Handles only a successful album pick that carries extras; other request codes and
        // cancelled results are ignored.
        if (resultCode == RESULT_OK && requestCode == PictureConfig.CHOOSE_REQUEST && data != null && data.extras != null) {
            val media = PictureSelector.obtainMultipleResult(data)
            if (media != null) onResultMedia(media)
        }
    }

    private fun onResultMedia(selectList: List<LocalMedia>?) {
        if (selectList == null || selectList.isEmpty()) return
        // Only the first item is used. The upload path is chosen in order: the compressed file if
        // the image was both cropped and compressed, else the crop path if it was cropped, else
        // the original path.
        val media = selectList[0]
        // 图片路径
        val realPath: String?
        if (media.isCut() && media.isCompressed()) {
            realPath = media.getCompressPath()
        } else {
            if (media.isCut()) {
                if (PictureMimeType.isContent(media.getCutPath())) {
                    realPath = PictureFileUtils.getPath(
                        this@EditAvatarActivity,
                        Uri.parse(media.getCutPath())
                    )
                } else {
                    realPath = media.getCutPath()
                }
            } else {
                if (PictureMimeType.isContent(media.getPath())) {
                    realPath = PictureFileUtils.getPath(
                        this@EditAvatarActivity,
                        Uri.parse(media.getPath())
                    )
                } else {
                    realPath = media.getPath()
                }
            }
        }
        // Shows the local file in the preview at once, before the upload finishes.
        GlideUtils.getInstance().loadImage(
            this,
            preview_image,
            realPath,
            R.drawable.nim_list_item_selector
        )
        // Uploads into the AVATAR bucket. On success, the returned object key is joined to
        // BaseUrl.AVATAR_PATH to form the stored avatar URL.
        OssService.getInstance().sycPutSingleFile(
            BucketEnum.AVATAR.key,
            realPath,
            object : OssService.IOssCallBack {
                override fun success(objectKey: String) {
                    val avatar = StringHelper.appendPair(
                        StringBuilder(),
                        BaseUrl.AVATAR_PATH,
                        objectKey
                    )
                    // Only the avatar argument is set; every other profile field is passed as
                    // null.
                    presenter.user_info_update(
                        null, avatar,
                        null, null, null,
                        object : SimpleCallBack<Any>() {
                            override fun onError(e: ApiException?) {
                                ToastUtils.showShort(e?.message)
                            }
                            override fun onSuccess(t: Any?) {
                                // Disables the menu button once the update is accepted, then
                                // returns result code 201 to the caller and closes.
                                findViewById<ImageView>(R.id.title_right_view).isEnabled = false
                                runOnUiThread {
                                    ToastUtils.showShort("你修改的头像已提交审核，请耐心等待")
                                }
                                setResult(201)
                                finish()
                            }
                        })
                }

                override fun progress(progress: Int) {}
                // An upload failure only shows a toast, and the preview keeps showing the new
                // local image.
                override fun failure() {
                    runOnUiThread {
                        ToastUtils.showShort("上传失败请重新上传")
                    }
                }
            })
    }
    override fun setTitle() {
        title_left_view.setImageResource(R.mipmap.icon_return_white)
        title_right_view.setImageResource(R.mipmap.icon_more_white)
        title_name.text = getString(R.string.avatar)
        title_name.setTextColor(ColorUtils.getColor(R.color.white))
        title_layouts.setBackgroundColor(ColorUtils.getColor(R.color.transparent))
    }

    override fun onRetryBtnClick() {}
    /**
     * This presenter is the one onResultMedia calls for user_info_update.
     */
    override fun createPresenter(): UserInfoPresenter {
        return UserInfoPresenter()
    }
    override fun onDestroy() {
        super.onDestroy()
        // An upload started by onResultMedia that is still running is cancelled when the activity
        // is destroyed.
        OssService.getInstance().cancelRequest()
    }

}
