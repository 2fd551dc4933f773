/*
 * Hosts a flow camera view that takes a photo or a short video, hands the file path back to the
 * calling activity as its result and finishes. The capture mode comes from the "cameraType" extra,
 * and a random number label is shown only when "showNumber" is 1. Each outcome has its own result
 * code: CAMERA_PICTURE for a photo, 258 for a video and 103 for an error, with the path under
 * REQUEST_PATH.
 */
package com.mitara.pro.activity

import android.content.Intent
import android.view.View
import com.hbzhou.open.flowcamera.listener.ClickListener
import com.hbzhou.open.flowcamera.listener.FlowCameraListener
import com.mivalio.progect.base.BaseActivity
import com.mitara.pro.R
import com.mitara.pro.utils.StringUtils
import kotlinx.android.synthetic.main.activity_camera.*
import java.io.File

class Camera2Activity : BaseActivity<Nothing>() {

    companion object {
        const val REQUEST_CAMERA = 1212
        const val CAMERA_PICTURE = 1210
        const val REQUEST_PATH = "path"
    }

    override fun createPresenter(): Nothing? = null
    override fun getLayoutId() = R.layout.activity_camera
    override fun setTitle() {}
    override fun initData() {}
    override fun initListener() {}
    override fun useLoadSir(): Boolean = false
    override fun onRetryBtnClick() = Unit

    override fun initView() {
        // Missing extras default to 0, so mode 0 is passed to the camera unless the caller sets
        // one.
        val cameraType = intent.getIntExtra("cameraType", 0)
        if (intent.getIntExtra("showNumber", 0) == 1) {
            random_number.text = StringUtils.getRandom(9999, 1000)
            random_number.visibility = View.VISIBLE
        }
        flowCamera.setBindToLifecycle(this)
        flowCamera.setCaptureMode(cameraType)
        flowCamera.setRecordVideoMaxTime(5)
        // These codes are set as the activity's result code, not the request code, so callers must
        // branch on resultCode.
        flowCamera.setFlowCameraListener(object : FlowCameraListener {
            override fun captureSuccess(file: File) {
                val intent = Intent()
                intent.putExtra(REQUEST_PATH, file.absolutePath)
                setResult(CAMERA_PICTURE, intent)
                finish()
            }

            override fun onError(videoCaptureError: Int, message: String, cause: Throwable?) {
                val intent = Intent()
                setResult(103, intent)
                finish()
            }

            override fun recordSuccess(file: File) {
                val intent = Intent()
                intent.putExtra(REQUEST_PATH, file.absolutePath)
                setResult(258, intent)
                finish()
            }
        })
        // The left button finishes without calling setResult, so the caller receives Activity's
        // default canceled result.
        flowCamera.setLeftClickListener(object : ClickListener {
            override fun onClick() {
                finish()
            }
        })
    }

    /**
     * The camera view is released only after the base activity's teardown.
     */
    override fun onDestroy() {
        super.onDestroy()
        flowCamera.destroy()
    }

    override fun onStop() {
        super.onStop()
        flowCamera.stopVideoPlay()
    }
}
