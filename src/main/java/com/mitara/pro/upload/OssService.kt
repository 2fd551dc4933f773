/*
 * Uploads local files to OSS buckets with short-lived STS credentials, one file at a time or as a
 * batch. Each upload first asks CommPresenter for a token, then on a ThreadHelper thread builds or
 * refreshes the shared OSS client in initOSS before it queues the put requests. Single uploads
 * report progress and the bare object key. Batches collect URL-prefixed keys and report once at
 * the end. cancelRequest works through the shared isCancel flag, the pending token request and the
 * last stored single-file task.
 */
package com.mitara.pro.upload

import android.text.TextUtils
import com.alibaba.sdk.android.oss.ClientConfiguration
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.OSS
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ThreadUtils
import com.faceunity.nama.utils.ThreadHelper
import com.mivalio.common.utils.MediaUtils
import com.mitara.pro.base.BaseApplication
import com.mitara.pro.bean.comm.STSTokenBean
import com.mitara.pro.enums.BucketEnum
import com.mitara.pro.helper.PreferenceHelper
import com.mitara.pro.http.BaseUrl
import com.mitara.pro.presenter.CommPresenter
import com.mitara.pro.utils.StringUtils
import com.zhouyou.http.callback.SimpleCallBack
import com.zhouyou.http.exception.ApiException
import unnamed.StringHelper
import java.util.Objects
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

/**
 * Used as a process-wide singleton, so the client, cancel flag and task below belong to whichever
 * upload touched them last.
 */
class OssService {
    /**
     * Stays null until initOSS gets a token with all three fields non-empty; until then the later
     * oss?. calls send nothing.
     */
    var oss: OSS? = null
    var count = 0 // 用于批量上传，多次调用回调
    var isCancel = false // 是否取消
    /**
     * Holds only the most recent single-file task; batch requests are not stored here, so
     * cancelRequest reaches them only through isCancel.
     */
    var ossAsyncTask: OSSAsyncTask<PutObjectResult>? = null // 用于上传其他
    /**
     * The instance is created when Holder is first accessed, and the companion reads it at once.
     */
    object Holder { val INSTANCE = OssService() }

    private val commPresenter: CommPresenter by lazy {
        CommPresenter()
    }

    companion object {
        /**
         * All callers share this one instance, so isCancel and ossAsyncTask are shared between
         * every upload in progress; each batch counts its own completions.
         */
        @JvmField val instance = OssService.Holder.INSTANCE
        @JvmStatic fun getInstance() = instance
    }

    /**
     * 初始化OSS客户端
     */
    private fun initOSS(stsTokenBean: STSTokenBean?) {
        // A null token or any empty credential field returns silently and leaves the client as it
        // was.
        if (stsTokenBean == null) {
            return
        }
        if (TextUtils.isEmpty(stsTokenBean.accessKeyId) || TextUtils.isEmpty(stsTokenBean.accessKeySecret) || TextUtils.isEmpty(stsTokenBean.securityToken)) {
            return
        }
        val accessKeyId = stsTokenBean.accessKeyId
        val accessKeySecret = stsTokenBean.accessKeySecret
        val securityToken = stsTokenBean.securityToken
        // The endpoint comes from a system property with a fixed default, and is read only when
        // the client is first built.
        val endpoint = System.getProperty("mitara.oss", "https://oss-cn-hangzhou.aliyuncs.com")
        val credentialProvider = OSSStsTokenCredentialProvider(Objects.requireNonNull(accessKeyId), Objects.requireNonNull(accessKeySecret), Objects.requireNonNull(securityToken))
        // An existing client keeps its endpoint and configuration and only swaps credentials, so
        // each token refresh reuses the same connection setup.
        if (oss != null) {
            oss?.updateCredentialProvider(credentialProvider)
        } else {
            val conf = ClientConfiguration()
            // Timeouts are 15 * 1000 = 15000 ms; failed requests get up to two retries and at most
            // five run at once.
            conf.connectionTimeout = 15 * 1000
            conf.socketTimeout = 15 * 1000
            conf.maxConcurrentRequest = 5
            conf.maxErrorRetry = 2
            oss = OSSClient(BaseApplication.instance, endpoint, credentialProvider, conf)
        }
    }

    fun cancelRequest() {
        // 通过上传文件时获取token是单独的请求
        isCancel = true
        // The token fetch is a separate HTTP request, so it is cancelled on its own before the OSS
        // task.
        commPresenter.cancelRequest()
        // 然后在取消oss请求
        ossAsyncTask?.cancel()
    }

    /**
     * 批量上传
     *
     * @param bucketName 　空间名字
     * @param filePath 　文件列表
     * @param callBack 　回调
     */
    fun sycPutMultipleFile(bucketName: String, filePath: List<String>?, callBack: IOssMultipleCallBack?) {
        LogUtils.i("PutObjectHelper", "开始上传文件: $filePath")
        if (TextUtils.isEmpty(bucketName)) {
            LogUtils.e("PutObjectHelper", "bucketNameNull")
            return
        }
        if (filePath == null) {
            LogUtils.e("PutObjectHelper", "filePath is null")
            return
        }
        // Clears a cancel left by an earlier cancelRequest, so that this batch's completions are
        // reported again.
        count = 0
        isCancel = false
        // Every path is checked before any token is requested, so one missing file stops the whole
        // batch with no callback.
        for (path in filePath) {
            if (!StringHelper.fileExists(path)) {
                LogUtils.e("PutObjectHelper", "FileNotExist")
                return
            }
        }
        commPresenter.getSTSToken(object : SimpleCallBack<STSTokenBean>() {
            override fun onError(e: ApiException) {
                callBack?.failure()
            }

            override fun onSuccess(result: STSTokenBean?) {
                // initOSS must run before the puts are queued, because it is what creates or
                // refreshes the client they use.
                ThreadHelper.getInstance().execute(Runnable {
                    initOSS(result)
                    asyncPutObject(bucketName, filePath, callBack)
                })
            }
        })
    }

    /**
     * 单独上传
     *
     * @param bucketName 仓库名
     * @param filePath 　文件路径
     * @param callBack 　回调
     */
    fun sycPutSingleFile(bucketName: String, filePath: String?, callBack: IOssCallBack?) {
        sycPutSingleFile(bucketName, filePath, null, callBack)
    }

    /**
     * 单独上传
     *
     * @param bucketName 　仓库名
     * @param filePath   文件路径
     * @param objectName 　自定义名称（可为null）
     * @param callBack 　回调
     */
    fun sycPutSingleFile(bucketName: String, filePath: String?, objectName: String?, callBack: IOssCallBack?) {
        LogUtils.i("PutObjectHelper", "开始上传文件: $filePath")
        if (TextUtils.isEmpty(bucketName)) {
            LogUtils.e("PutObjectHelper", "bucketNameNull")
            return
        }
        if (TextUtils.isEmpty(filePath)) {
            LogUtils.e("PutObjectHelper", "uploadFilePathNull")
            return
        }
        if (!StringHelper.fileExists(filePath)) {
            LogUtils.e("PutObjectHelper", "FileNotExist")
            return
        }
        commPresenter.getSTSToken(object : SimpleCallBack<STSTokenBean>() {
            override fun onError(e: ApiException) {
                callBack?.failure()
            }

            override fun onSuccess(result: STSTokenBean?) {
                ThreadHelper.getInstance().execute(Runnable {
                    initOSS(result)
                    // A caller-supplied name is used as the key unchanged; otherwise a key is
                    // generated from the user id, the current millis, a random number and the file
                    // suffix.
                    if (!TextUtils.isEmpty(objectName)) {
                        asyncPutFile(bucketName, objectName!!, filePath!!, callBack) // 上传任务
                    } else {
                        // For example, user 42 uploading to the video bucket gets
                        // 42/<millis>_video_<random><suffix>, and the replace then strips every
                        // hyphen from that whole string.
                        if (bucketName == BucketEnum.VIDEO.key) {
                            val file = (PreferenceHelper.userId().toString() + "/" + System.currentTimeMillis() + "_video_" + StringUtils.getRandom(9999999, 1000000) + MediaUtils.getUrlEndType(filePath!!)).replace("-", "")
                            asyncPutFile(bucketName, file, filePath, callBack) // 上传任务
                        } else {
                            val file = (PreferenceHelper.userId().toString() + "/" + System.currentTimeMillis() + "_img_" + StringUtils.getRandom(9999999, 1000000) + MediaUtils.getUrlEndType(filePath!!)).replace("-", "")
                            asyncPutFile(bucketName, file, filePath, callBack) // 上传任务
                        }
                    }
                })
            }
        })
    }

    // 异步上传
    private fun asyncPutFile(bucketName: String, objectName: String?, uploadFilePath: String, callBack: IOssCallBack?) {
        var bucketName = bucketName
        // Debug builds send every upload to the TEST bucket but keep the same object key.
        if (BaseApplication.instance.isDebug) {
            bucketName = BucketEnum.TEST.key
        }
        val put = PutObjectRequest(bucketName, objectName, uploadFilePath)
        // 异步上传时可以设置进度回调
        put.progressCallback = OSSProgressCallback { _, currentSize, totalSize ->
            val progress = 100 * currentSize / totalSize
            ThreadUtils.runOnUiThread {
                callBack?.progress(progress.toInt())
            }
        }
        // The task is kept so cancelRequest can cancel this upload.
        ossAsyncTask = oss?.asyncPutObject(put, object : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
            override fun onSuccess(request: PutObjectRequest?, result: PutObjectResult?) {
                // Success is reported only when the SDK hands back the request, and it passes the
                // bare object key with no URL prefix.
                if (null != request) {
                    ThreadUtils.runOnUiThread {
                        callBack?.success(request.objectKey)
                    }
                }
            }

            override fun onFailure(request: PutObjectRequest?, clientException: ClientException?, serviceException: ServiceException?) {
                ThreadUtils.runOnUiThread { callBack?.failure() }
            }
        })
    }

    /**
     * 异步上传 (可能多个文件）
     *
     * @param bucketName 　仓库名
     * @param listFilePath 　本地文件的路径
     * @param callBack 　回调
     */
    private fun asyncPutObject(bucketName: String, listFilePath: List<String>, callBack: IOssMultipleCallBack?) {
        // The URLs are added in input order inside the loop, before each request is sent. Every
        // one is therefore present by the time the final completion reads the list.
        val list: MutableList<String> = ArrayList()
        val done = AtomicInteger()
        val failed = AtomicBoolean()
        // With an empty list no request is sent and done never reaches the size, so neither
        // callback fires.
        for (filePath in listFilePath) {
            val objectKey: String
            // 调试包统一上传到测试仓库
            val key: String
            if (bucketName == BucketEnum.VIDEO.key) {
                objectKey = (PreferenceHelper.userId().toString() + "/" + System.currentTimeMillis() + "_video_" + StringUtils.getRandom(9999999, 1000000) + MediaUtils.getUrlEndType(filePath)).replace("-", "")
                list.add(BaseUrl.VIDEO_PATH + objectKey)
                // The returned URL still uses the prefix chosen from the requested bucket, even
                // when a debug build redirects the upload to TEST.
                key = if (BaseApplication.instance.isDebug) BucketEnum.TEST.key else bucketName
            } else {
                objectKey = (PreferenceHelper.userId().toString() + "/" + System.currentTimeMillis() + "_img_" + StringUtils.getRandom(9999999, 1000000) + MediaUtils.getUrlEndType(filePath)).replace("-", "")
                // AVATAR, REPORT and PORN each map to their own BaseUrl prefix, and any other
                // image bucket falls back to AVATAR_PATH.
                if (bucketName == BucketEnum.AVATAR.key) {
                    list.add(BaseUrl.AVATAR_PATH + objectKey)
                } else if (bucketName == BucketEnum.REPORT.key) {
                    list.add(BaseUrl.REPORT_AVATAR_PATH + objectKey)
                } else if (bucketName == BucketEnum.PORN.key) {
                    list.add(BaseUrl.PRON_AVATAR_PATH + objectKey)
                } else {
                    list.add(BaseUrl.AVATAR_PATH + objectKey)
                }
                key = if (BaseApplication.instance.isDebug) BucketEnum.TEST.key else bucketName
            }

            // 创建上传请求
            val put = PutObjectRequest(key, objectKey, filePath)
            // Success and failure both advance this batch's count, and only the completion that
            // brings it to the list size fires a callback. So the batch reports exactly once: success
            // when every request succeeded, failure when any of them failed.
            oss?.asyncPutObject(put, object : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
                // Completions arrive on SDK threads, which is why the counter and flag are atomic.
                override fun onSuccess(request: PutObjectRequest?, result: PutObjectResult?) {
                    // 多次上传一次回调
                    if (isCancel) return
                    // The failed flag is read only at the last completion, so a failure recorded
                    // by any earlier callback turns the result into failure().
                    if (done.incrementAndGet() == listFilePath.size) {
                        ThreadUtils.runOnUiThread { if (failed.get()) callBack?.failure() else callBack?.success(list) }
                    }
                }

                override fun onFailure(request: PutObjectRequest?, clientException: ClientException?, serviceException: ServiceException?) {
                    // 多次上传一次回调
                    if (isCancel) return
                    failed.set(true)
                    if (done.incrementAndGet() == listFilePath.size) {
                        ThreadUtils.runOnUiThread { callBack?.failure() }
                    }
                }
            })
        }
    }


    /**
     * Callbacks for a single upload, all invoked on the UI thread: progress as a whole percentage,
     * then success with the object key or failure.
     */
    interface IOssCallBack {
        // 上传进度
        fun progress(progress: Int)

        // 上传成功
        fun success(objectKey: String)

        // 上传失败
        fun failure()
    }

    /**
     * Callbacks for a batch; success receives the URL-prefixed keys in the same order as the input
     * paths.
     */
    interface IOssMultipleCallBack {
        // 上传进度
        fun progress(progress: Int)

        // 上传成功
        fun success(objectKey: List<String>)

        // 上传失败
        fun failure()
    }
}
