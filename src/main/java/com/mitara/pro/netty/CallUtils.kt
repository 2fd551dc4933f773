/*
 * Turns server push messages into call actions and UI events, and places outgoing call orders.
 * callMessageProcess parses each JSON message into a SocketModel and branches on its a field.
 * Incoming calls are checked locally by compareOrderId, then confirmed by the server in
 * validOrder, before a call screen opens. Hang-ups, rewards, recharge and content notices are
 * posted through BusUtils under the tags call_invitation or ref_diamonds. The orderId field is the
 * shared state: it is set for an accepted incoming call or a created outgoing order, and cleared
 * only by a hang-up message whose b matches it.
 */
package com.mitara.pro.netty

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import com.alibaba.fastjson.JSON
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.BusUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ThreadUtils
import com.blankj.utilcode.util.ToastUtils
import com.luck.picture.lib.compress.Luban
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.thread.PictureThreadUtils
import com.mitara.pro.activity.agora.SetBeautyInfoActivity
import com.mitara.pro.activity.agora.VideoChatViewActivity
import com.mitara.pro.activity.agora.VoiceChatViewActivity
import com.mitara.pro.activity.mine.wallet.MyWalletActivity
import com.mitara.pro.bean.OrderBean
import com.mitara.pro.db.CallOrderIdCacheManager
import com.mitara.pro.dialog.DialogComm2
import com.mitara.pro.enums.BucketEnum
import com.mitara.pro.model.SocketModel
import com.mitara.pro.presenter.OrderPresenter
import com.mitara.pro.upload.OssService
import com.zhouyou.http.callback.SimpleCallBack
import com.zhouyou.http.exception.ApiException
import java.io.File

class CallUtils {

    /**
     * Order id of the current call. Hang-up messages (a of 3 or 10) compare their b against it, so
     * a hang-up for any other order is ignored.
     */
    private var orderId: String? = null

    private val orderPresenter: OrderPresenter by lazy {
        OrderPresenter()
    }

    /**
     * Accepts an incoming order id only when it is non-empty and not already in
     * CallOrderIdCacheManager. On acceptance it stores the id as the current orderId before server
     * validation runs. Empty or cached ids return false, so they are not handled again. The cache
     * is only read here, never written.
     */
    private fun compareOrderId(orderId: String?): Boolean {
        if (TextUtils.isEmpty(orderId) || CallOrderIdCacheManager.hasOrderId(orderId)) {
            return false
        }
        this.orderId = orderId
        return true
    }

    /**
     * Asks the server to confirm the order. When the reply has a non-empty orderId, it opens the
     * video screen (callType 1) or the voice screen (callType 2), passing the OrderBean under the
     * key orderBean. Any other callType, an error or an empty reply leaves the screens unchanged.
     */
    private fun validOrder(orderId: String?, callType: Int) {
        if (TextUtils.isEmpty(orderId)) {
            return
        }
        orderPresenter.valid_order(orderId, object : SimpleCallBack<OrderBean>() {
            override fun onError(e: ApiException?) {

            }

            override fun onSuccess(t: OrderBean?) {
                if (t != null && !TextUtils.isEmpty(t.orderId)) {
                    t.callType = callType
                    val bundle = Bundle()
                    bundle.putParcelable("orderBean", t)
                    when (callType) {
                        1 -> {
                            ActivityUtils.startActivity(bundle, VideoChatViewActivity::class.java)
                        }
                        2 -> {
                            ActivityUtils.startActivity(bundle, VoiceChatViewActivity::class.java)
                        }
                        else -> {

                        }
                    }
                }
            }

        })
    }

    /**
     * 处理服务端推送的消息，按 a 字段分发
     * a: 1:视频呼叫 2:语音呼叫 3:挂断视频 4:视频打赏 5:语音打赏 6:IM打赏 7:已经充值 8:需要充值 9:涉黄提示 10:涉黄挂断电话
     */
    fun callMessageProcess(message: String?) {
        // Malformed JSON is logged and dropped. An empty message or a null parse result also
        // returns without doing anything.
        val model: SocketModel = try {
            if (TextUtils.isEmpty(message)) {
                return
            }
            val parsed: SocketModel? = JSON.parseObject(message, SocketModel::class.java)
            LogUtils.i("收到服务端消息 :  $message")
            parsed ?: return
        } catch (e: Exception) {
            LogUtils.i("---数据解析异常---")
            LogUtils.i("看看这是什么数据：$message")
            return
        }

        // Code 200 acts only when c is 6 or 7. For c of 7, the call counter is decremented; a b of
        // -1 is then posted as call_invitation 3, the same event a hang-up sends, and any other b
        // goes to ref_diamonds. For c of 6, b goes straight to ref_diamonds.
        if (model.a == "200") {
            if (!TextUtils.isEmpty(model.c) && (model.c == "6" || model.c == "7")) {
                val roomId = model.b
                if (model.c == "7") {
                    CallCounter.getInstance().decrementAndGet()
                    when (roomId) {
                        "-1" -> {
                            BusUtils.post("call_invitation", "3")
                        }
                        else -> {
                            BusUtils.post("ref_diamonds", roomId!!)
                        }
                    }
                }else {
                    BusUtils.post("ref_diamonds", roomId!!)
                }
            }
        } else if (model.a == "1") {
            LogUtils.i("收到服务端消息: " + model.a + "-视频呼叫:  订单id:" + model.b)
            // While a video, voice or beauty-settings screen is in the back stack, no new call
            // screen opens; the message's e field is posted to call_invitation instead. Example:
            // a=1, b=123, no such screen and 123 not cached sets orderId to 123 and validates it
            // as a video call.
            if (ActivityUtils.isActivityExistsInStack(VideoChatViewActivity::class.java) ||
                ActivityUtils.isActivityExistsInStack(VoiceChatViewActivity::class.java) ||
                ActivityUtils.isActivityExistsInStack(SetBeautyInfoActivity::class.java)
            ) {
                BusUtils.post("call_invitation", model.e!!)
            } else {
                val roomId = model.b
                if (compareOrderId(roomId)) {
                    LogUtils.i("本地校验订单 success")
                    validOrder(roomId, 1)
                } else {
                    LogUtils.i("本地校验订单 不予通过")
                }
            }
        } else if (model.a == "2") {
            LogUtils.i("收到服务端消息: " + model.a + "-语音呼叫:  订单id:" + model.b)
            if (ActivityUtils.isActivityExistsInStack(VideoChatViewActivity::class.java) ||
                ActivityUtils.isActivityExistsInStack(VoiceChatViewActivity::class.java) ||
                ActivityUtils.isActivityExistsInStack(SetBeautyInfoActivity::class.java)
            ) {
                BusUtils.post("call_invitation", model.e!!)
            } else {
                val roomId = model.b
                if (compareOrderId(roomId)) {
                    LogUtils.i("本地校验订单 success")
                    validOrder(roomId, 2)
                } else {
                    LogUtils.i("本地校验订单 不予通过")
                }
            }
        } else if (model.a == "3") {
            val roomId = model.b
            // Example: with orderId 123, a message with b of 456 is ignored, while b of 123 clears
            // orderId and posts 3.
            if (orderId == roomId) {
                orderId = null
                LogUtils.i("收到服务端消息: " + model.a + "-挂断视频")
                BusUtils.post("call_invitation", model.a!!)
            }
        } else if (model.a == "4") {
            LogUtils.i("收到服务端消息: " + model.a + "-视频打赏")
            BusUtils.post("call_invitation", model.a!!)
        } else if (model.a == "5") {
            LogUtils.i("收到服务端消息: " + model.a + "-语音打赏")
            BusUtils.post("call_invitation", model.a!!)
        } else if (model.a == "6") {
            LogUtils.i("收到服务端消息: " + model.a + "-IM打赏")
            BusUtils.post("call_invitation", model.a!!)
        } else if (model.a == "7") {
            LogUtils.i("收到服务端消息: " + model.a + "-已经充值" + model.d)
            // A recharge notice is forwarded only when d is non-empty, with d as the ref_diamonds
            // payload.
            if (!TextUtils.isEmpty(model.d)) {
                BusUtils.post("ref_diamonds", model.d!!)
            }
        } else if (model.a == "8") {
            LogUtils.i("收到服务端消息: " + model.a + "-需要充值")
            BusUtils.post("call_invitation", model.a!!)
        } else if (model.a == "9") {
            LogUtils.i("收到服务端消息: " + model.a + "-涉黄提示")
            //涉黄内容提示
            BusUtils.post("call_invitation", model.a!!)
        } else if (model.a == "10") {
            LogUtils.i("收到服务端消息: " + model.a + "-涉黄挂断电话")
            //涉黄 挂断 视频、语音通话
            val roomId = model.b
            if (orderId == roomId) {
                orderId = null
                BusUtils.post("call_invitation", model.a!!)
            }
        }
    }

    /**
     * Holds the single shared instance, created when Holder is first accessed. The companion
     * object exposes it.
     */
    private object Holder {
        val INSTANCE = CallUtils()
    }

    /**
     * Delegates to cancelRequest on the same presenter that validOrder and createOrder use.
     */
    fun cancelRequest() {
        orderPresenter.cancelRequest()
    }


    /**
     * Places an outgoing order. A null or zero target user id is rejected with a toast and no
     * request is sent. On success, the returned order becomes the current orderId, so a later
     * hang-up push for it is honoured, and the matching call screen opens as in validOrder.
     */
    fun createOrder(targetUserId: Long?, callType: Int) {
        if (targetUserId == null || targetUserId == 0L) {
            ThreadUtils.runOnUiThread {
                ToastUtils.showLong("用户信息异常")
            }
            return
        }

        orderPresenter.create(targetUserId, callType, object : SimpleCallBack<OrderBean>() {
            override fun onError(e: ApiException?) {
                ThreadUtils.runOnUiThread {
                    // Error code 30007 builds a low-balance dialog whose confirm button opens
                    // MyWalletActivity. Every other error shows its message as a toast.
                    if (e?.code == 30007) {
                        DialogComm2(
                            ActivityUtils.getTopActivity(), "当前余额不足", "取消",
                            "去充值"
                        ) {
                            MyWalletActivity.startActivity(null)
                        }
                    } else {
                        ToastUtils.showLong(e?.message)
                    }
                }
            }

            override fun onSuccess(t: OrderBean?) {
                if (t != null && !TextUtils.isEmpty(t.orderId)) {
                    orderId = t.orderId
                    t.callType = callType
                    val bundle = Bundle()
                    bundle.putParcelable("orderBean", t)
                    when (callType) {
                        1 -> {
                            ActivityUtils.startActivity(bundle, VideoChatViewActivity::class.java)
                        }
                        2 -> {
                            ActivityUtils.startActivity(bundle, VoiceChatViewActivity::class.java)
                        }
                        else -> {

                        }
                    }
                }
            }


        })
    }

    //图片进行压缩 +上传
    var count = 0

    /**
     * Compresses the image at filePath on an IO thread with Luban, at quality 80, naming the
     * output compress_ plus the current time in seconds with .png. In onSuccess it uploads each
     * resulting file to the PORN bucket under objectName. Upload success and failure are only
     * logged, and progress is ignored.
     */
    fun copyScreen(context: Context, filePath: String, objectName: String) {
        //构造数据源
        val selectList: MutableList<LocalMedia> = ArrayList()
        val localMedia = LocalMedia()
        localMedia.path = filePath
        selectList.add(localMedia)
        //压缩图片
        PictureThreadUtils.executeByIo(object :
            PictureThreadUtils.SimpleTask<List<File>>() {
            override fun doInBackground(): List<File> {
                return Luban.with(context).loadMediaData<LocalMedia>(selectList)
                    .isCamera(false)
                    .setCompressQuality(80)
                    .setFocusAlpha(false)
                    .setNewCompressFileName(
                        "compress_" + System.currentTimeMillis() / 1000 + ".png"
                    ).ignoreBy(100).get().map { File(it.compressPath) }
            }

            override fun onSuccess(result: List<File>?) {
                if (result != null) {
                    for (file in result) {
                        if (!TextUtils.isEmpty(file.absolutePath)) {
                            LogUtils.i("压缩后的图片", file.absolutePath)
                            OssService.getInstance().sycPutSingleFile(
                                BucketEnum.PORN.key,
                                file.absolutePath,
                                objectName,
                                object : OssService.IOssCallBack {
                                    override fun failure() {
                                        LogUtils.i("鉴黄图片上失败")
                                    }

                                    override fun success(objectKey: String) {
                                        LogUtils.i("鉴黄图片上传成功")
                                    }

                                    override fun progress(progress: Int) {
                                    }
                                })
                        }
                    }
                }
            }

        })
    }

    /**
     * Exposes the Holder singleton both as a static field and as a static getInstance method, so
     * Java callers can reach it.
     */
    companion object {
        @JvmField val instance = Holder.INSTANCE
        @JvmStatic fun getInstance() = instance
    }


}
