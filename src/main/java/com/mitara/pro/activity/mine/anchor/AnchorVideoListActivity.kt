/*
 * Shows the current user's own photo wall or video list in a three-column grid, in the mode picked
 * by the "modeType" extra, and lets them add, preview and edit items. A presenter query fills
 * mList, which the adapter displays directly; when there are fewer than MAX items an empty add
 * cell is put first. Tapping the add cell opens the camera or gallery, the chosen files go through
 * onResultMedia and sycPutMultipleFile to object storage, and the returned keys are registered
 * through the presenter before the list is queried again. setTitle must run before initData and
 * initView, because it sets modeType and MAX, which both of them read.
 */
package com.mitara.pro.activity.mine.anchor

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.luck.picture.lib.tools.PictureFileUtils
import com.mivalio.common.dialog.DialogMaker
import com.mivalio.progect.base.BaseActivity
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.mitara.pro.R
import com.mitara.pro.activity.PicturePreviewActivity
import com.mitara.pro.activity.profile.VideoListActivity
import com.mitara.pro.adapter.AnchorPhotoWallListAdapter
import com.mitara.pro.bean.AnchorResBean
import com.mitara.pro.bean.ResourcesBean
import com.mitara.pro.dialog.DialogMenuOption
import com.mitara.pro.enums.BucketEnum
import com.mitara.pro.enums.UserMediaResourceEnum
import com.mitara.pro.helper.RecyclerViewHelper
import com.mitara.pro.presenter.AnchorResPresenter
import com.mitara.pro.upload.OssService
import com.mitara.pro.utils.GlideEngine
import com.mitara.pro.utils.PicSelectUtils
import com.zhouyou.http.callback.ProgressDialogCallBack
import com.zhouyou.http.exception.ApiException

/**
 * Grid screen for the photo or video resources. Loading, adding, previewing and re-sorting all
 * depend on modeType.
 */
class AnchorVideoListActivity :BaseActivity<AnchorResPresenter>(){
    override fun onRetryBtnClick() {
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_anchor_res
    }

    override fun useLoadSir(): Boolean {
        return false
    }

    override fun createPresenter(): AnchorResPresenter {
        return AnchorResPresenter()
    }

    /**
     * mList is passed to the adapter as the same instance. Clearing or filling it and then calling
     * notifyDataSetChanged is how the grid is refreshed.
     */
    private var mAdapter: AnchorPhotoWallListAdapter? = null
    private val mList = ArrayList<AnchorResBean>()
    /**
     * Stays 0 until setTitle reads the intent extra. If the extra is missing, it falls back to 1,
     * which gives photo mode unless VIDEO_SHOW's code is 1.
     */
    private var modeType = 0
    /**
     * Upper limit on items. The add cell is shown only while the server list is below it: 6 for
     * videos and 9 for photos.
     */
    private var MAX = 9
    /**
     * Besides the title, this decides the mode and the cap for the rest of the screen, and hides
     * the top-setting button in video mode.
     */
    override fun setTitle() {
        findViewById<ImageView>(R.id.title_left_view).setImageResource(R.mipmap.icon_return_black)
        modeType = intent.getIntExtra("modeType", 1)
        if (UserMediaResourceEnum.VIDEO_SHOW.code == modeType) {
            findViewById<TextView>(R.id.title_name).text="视频"
            findViewById<TextView>(R.id.tv_setting_topping).visibility=View.GONE
            MAX = 6
        } else {
            findViewById<TextView>(R.id.title_name).text="照片"
            MAX = 9
        }
    }

    /**
     * The first load shows a cancellable progress dialog. Later reloads pass false, false.
     */
    override fun initData() {
        if (UserMediaResourceEnum.VIDEO_SHOW.code == modeType) {
            query_user_video(true,true)
        } else {
            query_images(true,true)
        }

    }

    override fun initView() {
        // Cell size is one third of the screen width after taking off 18dp. For example, a 1080px
        // screen at density 3 gives (1080 - 54) / 3 = 342px.
        mAdapter = AnchorPhotoWallListAdapter(
            (ScreenUtils.getScreenWidth() - SizeUtils.dp2px(18f)) / 3
            , modeType
            , mList
        )
        RecyclerViewHelper.initRecyclerViewG(
            this,
            findViewById<RecyclerView>(R.id.mRecyclerView),
            mAdapter,
            3
        )
    }

    override fun initListener() {
        findViewById<ImageView>(R.id.title_left_view).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                finish()
            }

        })
        findViewById<TextView>(R.id.tv_setting_topping).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                val intent = Intent(this@AnchorVideoListActivity, AnchorVideoListModifyActivity::class.java)
                val bundle = Bundle()
                // The filter drops the add cell, which has no resUrl, so the edit screen receives
                // only real items.
                bundle.putParcelableArrayList("data", ArrayList(mList.filter { !it.resUrl.isNullOrEmpty() }))
                // The top-setting button sends state 0 and the update button sends state 1.
                // Otherwise both launch the same edit screen with the same data.
                bundle.putInt("state",0)
                bundle.putInt("modeType", modeType)
                intent.putExtras(bundle)
                // Request code 200 is checked in onActivityResult. The list is reloaded only when
                // the edit screen also returns result code 200.
                startActivityForResult(intent, 200)
            }

        })
        findViewById<TextView>(R.id.tv_update).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                val intent = Intent(
                    this@AnchorVideoListActivity, AnchorVideoListModifyActivity::class.java
                )
                val bundle = Bundle()
                bundle.putParcelableArrayList("data", ArrayList(mList.filter { !it.resUrl.isNullOrEmpty() }))
                bundle.putInt("state",1)
                bundle.putInt("modeType", modeType)
                intent.putExtras(bundle)
                startActivityForResult(intent, 200)
            }

        })
        // A pull-to-refresh reloads without a progress dialog. Each query's success and error path
        // both call finishRefresh to end the spinner.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener { it ->
            if (UserMediaResourceEnum.VIDEO_SHOW.code == modeType) {
                query_user_video(false,false)
            } else {
                query_images(false,false)
            }

        }
        mAdapter?.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                val bean = adapter.getItem(position) as AnchorResBean
                // An empty resUrl marks the add cell, which is the only item built without a URL.
                if (bean.resUrl.isNullOrEmpty()) {
                    //添加多媒体资源
                    if (UserMediaResourceEnum.VIDEO_SHOW.code == modeType) {
                        DialogMenuOption(this@AnchorVideoListActivity,
                            arrayOf("录制形象视频", "上传形象视频"),
                            object : View.OnClickListener {
                                override fun onClick(v: View?) {
                                    when (v?.id) {
                                        R.id.tv_menu1 -> {
                                            // Records a single video, limited by the picker
                                            // settings below. A non-empty result is uploaded at
                                            // once through onResultMedia.
                                            PictureSelector.create(this@AnchorVideoListActivity)
                                                .openCamera(PictureMimeType.ofVideo())//录制视屏
                                                .recordVideoSecond(10)//录制视频秒数
                                                .videoMaxSecond(10)//显示多少秒以内的视频or音频也可适用
                                                .queryMaxFileSize(30F)
                                                .forResult(object :OnResultCallbackListener<LocalMedia>{
                                                    override fun onResult(result: MutableList<LocalMedia>?) {
                                                        if (result!=null){
                                                            if (result.isNotEmpty()){
                                                                onResultMedia(result)
                                                            }
                                                        }
                                                    }

                                                    override fun onCancel() {

                                                    }

                                                })
                                        }
                                        R.id.tv_menu2 -> {
                                            // Single selection, so at most one video reaches the
                                            // upload. That matches add_video using only the first
                                            // returned key.
                                            PictureSelector.create(this@AnchorVideoListActivity)
                                                .openGallery(PictureMimeType.ofVideo())
                                                .imageEngine(GlideEngine.getInstance())
                                                .theme(R.style.picture_white_style)
                                                .imageSpanCount(4)
                                                .selectionMode(PictureConfig.SINGLE)
                                                .isCamera(false)
                                                .recordVideoSecond(10)//录制视频秒数
                                                .videoMaxSecond(10)//显示多少秒以内的视频or音频也可适用
                                                .queryMaxFileSize(30F)
                                                .forResult(object :OnResultCallbackListener<LocalMedia>{
                                                    override fun onResult(result: MutableList<LocalMedia>?) {
                                                        if (result!=null){
                                                            if (result.isNotEmpty()){
                                                                onResultMedia(result)
                                                            }
                                                        }
                                                    }

                                                    override fun onCancel() {

                                                    }

                                                })
                                        }
                                    }
                                }
                            })
                    } else {
                        DialogMenuOption(this@AnchorVideoListActivity,
                            arrayOf("拍照", "从相册中选取"),
                            object : View.OnClickListener {
                                override fun onClick(v: View?) {
                                    when (v?.id) {
                                        R.id.tv_menu1 -> {
                                            // Compression is enabled here, which is why
                                            // onResultMedia prefers compressPath for photos.
                                            PictureSelector.create(this@AnchorVideoListActivity)
                                                .openCamera(PictureMimeType.ofImage())
                                                .imageEngine(GlideEngine.getInstance())
                                                .isCompress(true)
                                                .forResult(object :OnResultCallbackListener<LocalMedia>{
                                                    override fun onResult(result: MutableList<LocalMedia>?) {
                                                        if (result!=null){
                                                            if (result.isNotEmpty()){
                                                                onResultMedia(result)
                                                            }
                                                        }
                                                    }

                                                    override fun onCancel() {

                                                    }

                                                })

                                        }
                                        R.id.tv_menu2 -> {
                                            // 列表首项为添加占位，不计入已选数量
                                            PicSelectUtils.onSelectorMore(this@AnchorVideoListActivity,
                                                PictureMimeType.ofImage(),
                                                MAX - mList.size + 1,
                                                ArrayList())
                                        }
                                    }
                                }
                            })
                    }
                } else {
                    //预览
                    if (UserMediaResourceEnum.VIDEO_SHOW.code == modeType) {
                        // The preview list holds only items with a URL, so its indices skip the
                        // add cell.
                        val videoUrlList = ArrayList<ResourcesBean>()
                        for (item in mList) {
                            if (item.resUrl != null && !TextUtils.isEmpty(item.resUrl)) {
                                videoUrlList.add(
                                    ResourcesBean(
                                        item.resId,
                                        item.resUrl,
                                        item.resourceType
                                    )
                                )
                            }
                        }
                        val bundle = Bundle()
                        bundle.putParcelableArrayList("list", videoUrlList)
                        // The add cell, when present, is always at index 0, so grid positions are
                        // one ahead of preview indices. For example, tapping grid position 2 opens
                        // preview index 1. mList is not empty here, since an item was just tapped.
                        if (!TextUtils.isEmpty(mList[0].resUrl)) {
                            bundle.putInt("position", position)
                        } else {
                            bundle.putInt(
                                "position",
                                if (position > 0) position - 1 else position
                            )
                        }
                        ActivityUtils.startActivity(bundle, VideoListActivity::class.java)
                    } else {
                        //预览
                        val imageUrlList = ArrayList<String>()
                        for (item in mList) {
                            if (item.resUrl != null && !TextUtils.isEmpty(item.resUrl)) {
                                imageUrlList.add(item.resUrl!!)
                            }
                        }
                        // The preview is launched only if at least one photo URL exists.
                        if (imageUrlList.isNotEmpty()) {
                            val bundle = Bundle()
                            bundle.putStringArrayList("images", imageUrlList)
                            if (!TextUtils.isEmpty(mList[0].resUrl)) {
                                bundle.putInt("position", position)
                            } else {
                                bundle.putInt(
                                    "position",
                                    if (position > 0) position - 1 else position
                                )
                            }
                            ActivityUtils.startActivity(bundle, PicturePreviewActivity::class.java)
                        }
                    }
                }
            }

        })
    }

    private fun onResultMedia(selectList: List<LocalMedia>?) {
        val filePath: MutableList<String> = ArrayList()
        if (selectList != null) {
            for (i in selectList.indices) {
                val media = selectList[i]
                val path: String = if (UserMediaResourceEnum.VIDEO_SHOW.code == modeType) {
                    if (PictureMimeType.isContent(media.path)) {
                        PictureFileUtils.getPath(this@AnchorVideoListActivity, Uri.parse(media.path))
                    } else {
                        media.path
                    }
                } else {
                    if (media.isCompressed) {
                        if (PictureMimeType.isContent(media.compressPath)) {
                            PictureFileUtils.getPath(
                                this@AnchorVideoListActivity,
                                Uri.parse(media.compressPath)
                            )
                        } else {
                            media.compressPath
                        }
                    } else {
                        if (PictureMimeType.isContent(media.path)) {
                            PictureFileUtils.getPath(
                                this@AnchorVideoListActivity,
                                Uri.parse(media.path)
                            )
                        } else {
                            media.path
                        }
                    }
                }
                filePath.add(path)
            }
        }
        ///开始上传
        sycPutMultipleFile(filePath)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 200 is this screen's own result code, not Activity.RESULT_OK, so the edit screen must
        // return exactly 200 to trigger a reload.
        if (requestCode == 200 && resultCode == 200) {
            if (UserMediaResourceEnum.VIDEO_SHOW.code == modeType) {
                query_user_video(false,false)
            } else {
                query_images(false,false)
            }
        } else {
            // Handles gallery selections made through PicSelectUtils. The result is copied into a
            // new list before going to onResultMedia.
            if (resultCode == Activity.RESULT_OK&&requestCode==PictureConfig.CHOOSE_REQUEST) {
                val selectList: MutableList<LocalMedia> = ArrayList()
                selectList.addAll(PictureSelector.obtainMultipleResult(data))
                onResultMedia(selectList)
            }
        }
    }

    /**
     * Uploads all paths in one call while a non-cancellable dialog is shown. Videos go to the
     * VIDEO bucket and photos to the AVATAR bucket.
     */
    private fun sycPutMultipleFile(filePathList: List<String>) {
        DialogMaker.showProgressDialog(this@AnchorVideoListActivity, "上传中...", false)
        val bucketName: String
        if (UserMediaResourceEnum.VIDEO_SHOW.code == modeType) {
            bucketName = BucketEnum.VIDEO.key
        } else {
            bucketName = BucketEnum.AVATAR.key
        }
        val ossService = OssService.getInstance()
        ossService.sycPutMultipleFile(
            bucketName,
            filePathList,
            object : OssService.IOssMultipleCallBack {
                // Progress updates are ignored, so the dialog shows no percentage.
                override fun progress(currentProgress: Int) {}
                override fun success(objectKeyList: List<String>) {
                    DialogMaker.dismissProgressDialog()
                    if (UserMediaResourceEnum.VIDEO_SHOW.code == modeType) {
                        // Only the first key is registered. The video pickers allow a single file,
                        // so the list holds one key.
                        add_video(objectKeyList.get(0))
                    } else {
                        // Every uploaded photo key is sent in one batch request.
                        insert_batch(objectKeyList)
                    }
                }

                override fun failure() {
                    // The failure callback switches to the UI thread before closing the dialog and
                    // showing the toast. The success path calls dismissProgressDialog directly.
                    runOnUiThread {
                        DialogMaker.dismissProgressDialog()
                        ToastUtils.showShort("上传失败请重新上传")
                    }
                }
            })
    }

    /**
     * Registers an uploaded video key with the server. It then reloads the video list without a
     * progress dialog, so the new item and the add-cell state come from the server.
     */
    private fun add_video(objectKey: String) {
        presenter.add_video(objectKey,object : ProgressDialogCallBack<Any>(mProgressDialog,true,true){
            override fun onSuccess(result: Any?) {
                // The toast is posted to the UI thread. The reload that follows is started from
                // the callback's own thread.
                runOnUiThread {
                    ToastUtils.showShort("上传成功")
                }
                query_user_video(false,false)
            }
        })
    }
    /**
     * Registers the uploaded photo keys in one request, then reloads the photo list the same way
     * add_video does for videos.
     */
    private fun insert_batch(imageRequest: List<String>) {
        presenter.insert_batch(imageRequest,object : ProgressDialogCallBack<Any>(mProgressDialog,true,true){
            override fun onSuccess(result: Any?) {
                runOnUiThread { ToastUtils.showShort("上传成功") }
                query_images(false,false)
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Asks the shared OssService to cancel its request when the screen closes. The upload
        // callbacks above hold a reference to this activity.
        OssService.getInstance().cancelRequest()
    }
    /**
     * Rebuilds mList from the server result. The add cell is put first only when the result is
     * below MAX. For example, with MAX 9, five photos give six cells, while nine photos give nine
     * cells and no way to add.
     */
    private fun query_images(isShowProgress: Boolean, isCancel: Boolean) {
        presenter.query_images(object :ProgressDialogCallBack<List<AnchorResBean>>(mProgressDialog,isShowProgress,isCancel){
            override fun onSuccess(result: List<AnchorResBean>) {
                findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                mList.clear()
                // At or above the cap no add cell is added, so the tap handler's add branch cannot
                // be reached.
                if (result.size < MAX) {
                    mList.add(AnchorResBean(0, null, 0, 0, false))
                }
                mList.addAll(result)
                mAdapter?.notifyDataSetChanged()
            }
            override fun onError(e: ApiException?) {
                super.onError(e)
                findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
            }
        })
    }

    /**
     * Same rebuild as query_images, but for videos. With MAX 6, a sixth video removes the add
     * cell.
     */
    private fun query_user_video(isShowProgress: Boolean, isCancel: Boolean) {
        presenter.query_user_video(object :ProgressDialogCallBack<List<AnchorResBean>>(mProgressDialog,isShowProgress,isCancel){
            override fun onSuccess(result: List<AnchorResBean>) {
                findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                mList.clear()
                if (result.size < MAX) {
                    mList.add(AnchorResBean(0, null, 0, 0, false))
                }
                mList.addAll(result)
                mAdapter?.notifyDataSetChanged()
            }

            // On error mList is left as it was, so the grid keeps its last contents. Only the
            // refresh spinner is stopped.
            override fun onError(e: ApiException?) {
                super.onError(e)
                findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
            }

        })
    }




}
