/*
 * Plays gift animations and sends gifts during a call, for subclasses that supply a ViewStub to
 * hold the animation view. setTitle reads the order from the launching intent. openSendGiftDialog
 * uses that order to charge a gift through the gratuity presenter. On success it updates the order
 * and dialog balance, sends an IM gift message, logs the gift when the call type is 1, plays the
 * gift's SVGA animation and sends a stream message through the RTC engine. The animation view is
 * inflated on the first playback and reused after that.
 */
package com.mitara.pro.activity.agora

import android.text.TextUtils
import android.view.View
import android.view.ViewStub
import android.view.WindowManager
import com.blankj.utilcode.util.NotificationUtils
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import com.mitara.pro.R
import com.mitara.pro.activity.mine.wallet.MyWalletActivity
import com.mitara.pro.base.RtcEngineEventHandler
import com.mitara.pro.bean.GiftsBean
import com.mitara.pro.bean.OrderBean
import com.mitara.pro.bean.SendGratuityBean
import com.mitara.pro.dialog.DialogComm2
import com.mitara.pro.dialog.DialogSendGift
import com.mitara.pro.helper.AgoraHelper
import com.mitara.pro.model.CallMsgGiftModel
import com.mitara.pro.model.CallMsgModel
import com.mitara.pro.model.CallMsgUserModel
import com.mitara.pro.netty.CallCounter
import com.mitara.pro.presenter.GratuityPresenter
import com.mitara.pro.utils.NIMUtils
import com.mitara.pro.widget.LoggerRecyclerView
import com.zhouyou.http.callback.SimpleCallBack
import com.zhouyou.http.exception.ApiException
import java.net.MalformedURLException
import java.net.URL

abstract class FUViewActivity : RTCBaseActivity(), RtcEngineEventHandler {


    /**
     * This stub is inflated at most once, because initSVGA only inflates while both view fields
     * are still null; a ViewStub cannot be inflated a second time.
     */
    abstract fun getStubView(): ViewStub

    /**
     * Filled from the "orderBean" intent extra in setTitle; while it is null, choosing a gift
     * sends nothing.
     */
    var orderBean: OrderBean? = null

    var viewStubSvg: View? = null

    var svgImageView: SVGAImageView? = null

    var parser: SVGAParser? = null

    /**
     * Created on first use, which is the first gift sent.
     */
    internal val gratuityPresenter: GratuityPresenter by lazy {
        GratuityPresenter()
    }

    private fun initSVGA() {
        // The null check on both fields makes later playbacks reuse the inflated view and the
        // parser, so only the first call creates them.
        if (viewStubSvg == null && svgImageView == null) {
            viewStubSvg = getStubView().inflate()
            svgImageView = viewStubSvg?.findViewById<SVGAImageView>(R.id.svgAImageView)
            // A loop count of 1 plays each gift animation a single time.
            svgImageView?.loops = 1
            if (parser == null) {
                parser = SVGAParser(this)
            }
        }
    }

    /**
     * Needs initSVGA to have run first, which playerSVGA ensures; otherwise the forced unwrap of
     * svgImageView throws.
     */
    private fun loadAnimation(url: String) {
        try {
            // While an animation is still playing, new gifts show no animation, so a quick second
            // gift is skipped rather than queued.
            if (svgImageView!!.isAnimating) return
            // Decoding is asynchronous; the result is handed to the view on the UI thread. Decode
            // failures are ignored, and a malformed URL is caught and only printed.
            parser?.decodeFromURL(URL(url), object : SVGAParser.ParseCompletion {
                override fun onComplete(videoItem: SVGAVideoEntity) {
                    runOnUiThread {
                        svgImageView?.videoItem = videoItem
                        svgImageView?.startAnimation()
                    }
                }

                override fun onError() {

                }
            })
        } catch (e: MalformedURLException) {
            e.printStackTrace()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        //通话次数保存清空
        CallCounter.instance.reset()
        svgImageView?.clearsAfterStop
        svgImageView?.stopAnimation()
    }

    override fun initListener() {
    }

    var dialogSendGift: DialogSendGift? = null

    /**
     * scene (1 from the video call, 2 from the voice call) is forwarded unchanged to gratuity; the
     * fifth argument is always 1.
     */
    fun openSendGiftDialog(scene: Int) {
        // The dialog gets the current order balance for display, and its last listener opens the
        // wallet. The reference is kept so that onSuccess can update the diamonds shown in the
        // open dialog.
        dialogSendGift = DialogSendGift(this, orderBean?.balance, object : DialogSendGift.GiftSendCallBack<GiftsBean> {
            override fun onSendGift(item: GiftsBean?) {
                // Copying the order into a local lets the null check hold inside the callbacks,
                // and every callback uses that same order.
                val order = orderBean
                if (order != null && item != null) {
                    gratuityPresenter.gratuity(order.targetUserId,
                        order.orderId,
                        scene,
                        item.id,
                        1,
                        object : SimpleCallBack<SendGratuityBean>() {

                            override fun onError(e: ApiException?) {
                                // Only codes 30011 and 30012 get a response. Each uses the server
                                // message, or a fixed fallback text when that message is empty, in
                                // a dialog whose confirm button opens the wallet. Any other error,
                                // or a null one, is dropped without notice.
                                if (e != null && e.code == 30011) {
                                    val msg = if (TextUtils.isEmpty(e.message)) {
                                        "余额不足，请及时充值"
                                    } else {
                                        e.message
                                    }
                                    // The dialog is built on the UI thread whatever thread the
                                    // callback runs on.
                                    runOnUiThread {
                                        DialogComm2(this@FUViewActivity,
                                            msg,
                                            "取消",
                                            "去充值",
                                            View.OnClickListener {
                                                MyWalletActivity.startActivity(null)
                                            })
                                    }
                                } else if (e != null && e.code == 30012) {
                                    val msg = if (TextUtils.isEmpty(e.message)) {
                                        "通话余额不足，请及时充值"
                                    } else {
                                        e.message
                                    }
                                    runOnUiThread {
                                        DialogComm2(this@FUViewActivity,
                                            msg,
                                            "取消",
                                            "去充值",
                                            View.OnClickListener {
                                                MyWalletActivity.startActivity(null)
                                            })
                                    }
                                }
                            }

                            override fun onSuccess(data: SendGratuityBean?) {
                                runOnUiThread {
                                    if (data != null) {
                                        // The diamonds returned by the server become the new
                                        // balance on the order and in the open dialog. A dialog
                                        // opened later starts from this value.
                                        order.balance = data.diamonds
                                        dialogSendGift?.let {
                                            it.setDiamonds(data.diamonds)
                                        }
                                        //发送IM消息
                                        val giftModel = CallMsgGiftModel()
                                        giftModel.giftId = item.id.toLong()
                                        giftModel.giftName = item.giftName
                                        giftModel.giftImgUrl = item.thumbPic
                                        giftModel.giftSvg = item.svgUrl
                                        giftModel.giftType = item.giftType
                                        val callMsgModel = CallMsgModel()
                                        callMsgModel.a = 1
                                        callMsgModel.b = CallMsgUserModel()
                                        callMsgModel.c = giftModel
                                        NIMUtils.sendGiftMsg(order.targetAccount,
                                            item.giftName,
                                            item.thumbPic,
                                            item.svgUrl,
                                            1)
                                        // The gift is added to the on-screen log only for orders
                                        // whose callType is 1.
                                        if (order.callType == 1) {
                                            findViewById<LoggerRecyclerView>(R.id.log_recycler_view).logI(
                                                callMsgModel
                                            )
                                        }
                                        //SVGA动画
                                        playerSVGA(item.svgUrl)
                                        //发送自定义消息
                                        AgoraHelper.getInstance().sendStreamMessage(rtcEngine, callMsgModel)
                                    }
                                }
                            }
                        })

                }

            }
        }, View.OnClickListener {
            MyWalletActivity.startActivity(null)
        })
    }

    /**
     * The view is inflated even when the URL is null or empty. In that case no animation is
     * loaded.
     */
    fun playerSVGA(url: String?) {
        initSVGA()
        if (!TextUtils.isEmpty(url)) {
            loadAnimation(url!!)
        }
    }

    override fun setTitle() {
        // setTitle also works as a setup hook: it clears all shown notifications, sets the window
        // flags and reads the order. The order must be read here before any gift dialog can send.
        NotificationUtils.cancelAll()
        //设置防止截屏
        window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        //设置亮屏状态常亮
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        orderBean = intent.getParcelableExtra("orderBean")

    }

}
