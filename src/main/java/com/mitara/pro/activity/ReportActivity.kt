/*
 * Collects a report against another user: the user ticks reasons in a two-column grid, may type
 * extra text and must attach up to three screenshots. On submit the screenshots go up through
 * OssService to the report bucket, and the returned object keys plus a content string built from
 * the ticked reasons and text are sent through ReportPresenter.add_report. mListImg backs the
 * screenshot grid and holds an empty string at index 0 as the add slot while fewer than three
 * images are held. selectList keeps the picker's selection and is trimmed together with mListImg
 * when an image is deleted.
 */
package com.mitara.pro.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.tools.PictureFileUtils
import com.mivalio.common.dialog.DialogMaker
import com.mivalio.progect.base.BaseActivity
import com.mitara.pro.R
import com.mitara.pro.adapter.ReportAdapter
import com.mitara.pro.adapter.ReportImgAdapter
import com.mitara.pro.bean.ReportBean
import com.mitara.pro.dialog.DialogMenuOption
import com.mitara.pro.enums.BucketEnum
import com.mitara.pro.enums.ReportEnum
import com.mitara.pro.helper.RecyclerViewHelper
import com.mitara.pro.presenter.ReportPresenter
import com.mitara.pro.upload.OssService
import com.mitara.pro.utils.PicSelectUtils
import com.zhouyou.http.callback.ProgressDialogCallBack
import com.zhouyou.http.exception.ApiException
import kotlinx.android.synthetic.main.activity_report.*

class ReportActivity : BaseActivity<ReportPresenter>() {
    override fun createPresenter(): ReportPresenter = ReportPresenter()
    override fun getLayoutId(): Int {
        return R.layout.activity_report
    }

    override fun setTitle() {
        title_name.text = "举报"
        title_left_view.setImageResource(R.mipmap.icon_return_black)
    }

    override fun initView() {
        // Each entry of the report_menu string array becomes an unticked reason shown in two
        // columns.
        StringUtils.getStringArray(R.array.report_menu).forEach {
            mList.add(ReportBean(it))
        }
        val adapter = ReportAdapter(mList, null)
        RecyclerViewHelper.initRecyclerViewG(this, mRecyclerView, adapter, 2)
        // Tapping a reason flips its check flag; only ticked items are used on submit.
        adapter.setOnItemClickListener { adapter, view, position ->
            mList[position].check = !mList[position].check
            adapter.notifyItemChanged(position)
        }
        // Splits the screen width less 18dp across three columns, e.g. a 1080px screen at density
        // 3 gives (1080 - 54) / 3 = 342px per cell.
        val itemWidth = (ScreenUtils.getScreenWidth() - SizeUtils.dp2px(18f)) / 3
        mAdapterImg = ReportImgAdapter(itemWidth, mListImg)
        // Registers the delete icon so taps on it reach the child click listener set in
        // initListener.
        mAdapterImg?.addChildClickViewIds(R.id.iv_delete)
        RecyclerViewHelper.initRecyclerViewG(this, mRecyclerViewImg, mAdapterImg, 3)
    }

    override fun initData() {
        targetUserId = intent.getLongExtra("targetUserId", 0)
        // Seeds the grid with the empty add slot so it starts with only the picker tile.
        mListImg.add("")
    }

    // Assigned in initView; the listeners in initListener attach through null-safe calls, so they
    // are set only if this is already non-null.
    var mAdapterImg: ReportImgAdapter? = null
    val mList = arrayListOf<ReportBean>()
    override fun initListener() {
        title_left_view.setOnClickListener {
            finish()
        }
        mAdapterImg?.setOnItemClickListener { adapter, view, position ->
            val path = adapter.getItem(position) as String
            // An empty path marks the add slot, which opens the album picker menu; any other cell
            // opens a preview.
            if (TextUtils.isEmpty(path)) {
                DialogMenuOption(this, arrayOf("从相册中选取"), View.OnClickListener { view ->
                    when (view?.id) {
                        R.id.tv_menu1 -> {
                            if (selectList == null) {
                                selectList = ArrayList()
                            }
                            // Opens the picker for images only, capped at 3, with the current
                            // selectList passed in.
                            PicSelectUtils.onSelectorMore(this, PictureMimeType.ofImage(), 3, selectList)
                        }
                    }
                })
            } else {
                // The preview list leaves out the add slot, so its indexes can differ from grid
                // positions.
                val images = ArrayList<String>()
                for (s in mListImg) {
                    if (!TextUtils.isEmpty(s)) {
                        images.add(s)
                    }
                }
                if (images.isNotEmpty()) {
                    val bundle = Bundle()
                    bundle.putStringArrayList("images", images)
                    if (!TextUtils.isEmpty(mListImg[0])) {
                        bundle.putInt("position", position)
                    } else {
                        // With the add slot at index 0, grid position n maps to preview index n -
                        // 1, e.g. ["", a, b] tapped at 2 previews b at index 1.
                        bundle.putInt("position", if (position > 0) position - 1 else position)
                    }
                    ActivityUtils.startActivity(bundle, PicturePreviewActivity::class.java)
                }
            }
        }
        mAdapterImg?.setOnItemChildClickListener { adapter, view, position ->
            val path = adapter.getItem(position) as String?
            if (!TextUtils.isEmpty(path)) {
                // Removing an image from a full grid leaves the first entry non-empty, so the add
                // slot is put back at index 0.
                mListImg.removeAt(position)
                if (mListImg.isEmpty() || !TextUtils.isEmpty(mListImg[0])) {
                    mListImg.add(0, "")
                }
                // A selection of 3 had no add slot, so grid position equals its index; otherwise
                // the slot shifts it by one.
                selectList?.apply {
                    if (size == 3) {
                        removeAt(position)
                    } else {
                        removeAt(position - 1)
                    }
                }
                adapter.notifyDataSetChanged()
            }
        }
        tv_report.setOnClickListener {
            var mListCheck = mList.filter { it.check }
            // Every space is stripped before measuring, so the 10-character minimum counts only
            // non-space characters.
            val text = et_content.text.toString().trim().replace(" ", "")
            if (TextUtils.isEmpty(text) && mListCheck.isEmpty()) {
                ToastUtils.showLong("请选择或输入举报内容")
                return@setOnClickListener
            }
            // With the add slot present, size 1 means no image, so this requires at least one
            // screenshot.
            if (mListImg.size < 2) {
                ToastUtils.showLong("请选择上传相关截图")
                return@setOnClickListener
            }
            if (!TextUtils.isEmpty(text)) {
                if (text.length < 10) {
                    ToastUtils.showShort("需多于10个汉字")
                    return@setOnClickListener
                }
            }
            // Builds the content as each ticked reason followed by a comma, then the typed text,
            // e.g. ticks A and B with text T give "A,B,T".
            sb = StringBuffer()
            if (mListCheck.isNotEmpty()) {
                mListCheck.forEach {
                    sb?.append(it.text + ",")
                }
            }
            if (!TextUtils.isEmpty(text)) {
                sb?.append(text)
            }
            // Only real paths are uploaded; the add slot is filtered out.
            sycPutMultipleFile(mListImg.filter { !TextUtils.isEmpty(it) }.toMutableList())
        }
    }

    private fun sycPutMultipleFile(list: MutableList<String>) {
        DialogMaker.showProgressDialog(this, "上传中...")
        OssService.getInstance().sycPutMultipleFile(BucketEnum.REPORT.key, list, object : OssService.IOssMultipleCallBack {
            override fun progress(currentSize: Int) {
            }

            override fun success(objectKey: List<String>) {
                DialogMaker.dismissProgressDialog()
                // joinToString with the default separator joins the keys as "k1, k2".
                val filePath = objectKey.joinToString(transform = {
                    it
                })
                add_report(ReportEnum.REPORT_PROFILE.code, sb.toString(), targetUserId, filePath)
            }

            override fun failure() {
                // The dismissal and toast are posted to the UI thread before running.
                runOnUiThread {
                    DialogMaker.dismissProgressDialog()
                    ToastUtils.showShort("上传失败请重新上传")
                }
            }

        })
    }

    // Read from the "targetUserId" extra in initData and 0 when the extra is missing.
    var targetUserId = 0L
    var sb: StringBuffer? = null
    private fun add_report(reportType: Int, content: String, targetUserId: Long, filePath: String) {
        presenter.add_report(reportType, content, targetUserId, filePath, object : ProgressDialogCallBack<Any>(mProgressDialog, true, true) {
            override fun onError(e: ApiException) {
                super.onError(e)
                runOnUiThread {
                    ToastUtils.showShort(e.message.toString())
                }
            }

            override fun onSuccess(response: Any) {
                runOnUiThread {
                    ToastUtils.showShort("举报成功")
                }
                // The success toast is posted to the UI thread, while finish is called directly in
                // this callback.
                finish()
            }
        })
    }

    var selectList: MutableList<LocalMedia>? = null
    val mListImg = arrayListOf<String>()
    override fun useLoadSir(): Boolean {
        return false
    }

    override fun onRetryBtnClick() {

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful return from the picture selector's request replaces the image list.
        if (resultCode == RESULT_OK && requestCode == PictureConfig.CHOOSE_REQUEST) {
            selectList = PictureSelector.obtainMultipleResult(data)
            onResultMedia(selectList)
        }
    }

    private fun onResultMedia(selectList: MutableList<LocalMedia>?) {
        mListImg.clear()
        // Exactly three picks fill the grid without an add slot; fewer get the slot first, and a
        // null result leaves only the slot.
        if (selectList?.size == 3) {
            selectList.forEach {
                // The compressed path is preferred when present, and content URIs are resolved to
                // file paths through PictureFileUtils.getPath.
                val path = if (it.isCompressed) {
                    if (PictureMimeType.isContent(it.compressPath)) PictureFileUtils.getPath(this, Uri.parse(it.compressPath))
                    else it.compressPath
                } else {
                    if (PictureMimeType.isContent(it.path)) PictureFileUtils.getPath(this, Uri.parse(it.path))
                    else it.path
                }
                mListImg.add(path)
            }
        } else {
            mListImg.add("")
            selectList?.forEach {
                val path = if (it.isCompressed) {
                    if (PictureMimeType.isContent(it.compressPath)) PictureFileUtils.getPath(this, Uri.parse(it.compressPath))
                    else it.compressPath
                } else {
                    if (PictureMimeType.isContent(it.path)) PictureFileUtils.getPath(this, Uri.parse(it.path))
                    else it.path
                }
                mListImg.add(path)
            }
        }
        mAdapterImg?.notifyDataSetChanged()
    }

}
