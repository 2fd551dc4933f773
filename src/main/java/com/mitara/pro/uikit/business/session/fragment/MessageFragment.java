/*
 * Runs the chat screen for one session: parseIntent reads the session id, type, anchor message and
 * customization from the fragment arguments and builds one Container that the message list panel
 * and the input panel share, and those panels call back through the ModuleProxy methods. Outgoing
 * messages go from sendMessage to checkMsg, where text outside the "sys002" session first goes
 * through a sensitive-content check, and then to appendPushConfigAndSend, which attaches push
 * content and either replies or plain-sends. Incoming messages and receipts arrive through NIM
 * observers that are registered in parseIntent and removed in onDestroy. For some sessions and
 * user types a gift panel is wired up, and sendGift makes a gratuity request and posts a gift
 * message when it succeeds. The session is set as the chatting account while the fragment is
 * resumed and cleared on pause.
 */
package com.mitara.pro.uikit.business.session.fragment;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.blankj.utilcode.util.BusUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.MessageReceipt;
import com.mitara.pro.R;
import com.mitara.pro.activity.mine.wallet.MyWalletActivity;
import com.mitara.pro.bean.GiftsBean;
import com.mitara.pro.bean.MsgCheckBean;
import com.mitara.pro.bean.SendGratuityBean;
import com.mitara.pro.dialog.DialogComm2;
import com.mitara.pro.helper.PreferenceHelper;
import com.mitara.pro.presenter.GratuityPresenter;
import com.mitara.pro.presenter.SensitivePresenter;
import com.mitara.pro.uikit.api.model.main.CustomPushContentProvider;
import com.mitara.pro.uikit.api.model.session.SessionCustomization;
import com.mitara.pro.uikit.business.session.actions.BaseAction;
import com.mitara.pro.uikit.business.session.actions.ImageAction;
import com.mitara.pro.uikit.business.session.actions.TakeAction;
import com.mitara.pro.uikit.business.session.module.Container;
import com.mitara.pro.uikit.business.session.module.ModuleProxy;
import com.mitara.pro.uikit.business.session.module.input.InputPanel;
import com.mitara.pro.uikit.business.session.module.list.MessageListPanelEx;
import com.mitara.pro.uikit.business.uinfo.UserInfoHelper;
import com.mitara.pro.uikit.common.CommonUtil;
import com.mitara.pro.uikit.common.fragment.TFragment;
import com.mitara.pro.uikit.impl.NimUIKitImpl;
import com.mitara.pro.utils.NIMUtils;
import com.mitara.pro.widget.GiftView;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 聊天界面Fragment
 */
public class MessageFragment extends TFragment implements ModuleProxy {

    // constant
    public static final String TAG = "MessageActivity";

    /**
     * Inflated in onCreateView and handed to both panels in parseIntent, which depends on
     * onCreateView having already run.
     */
    public View rootView;

    // 聊天对象
    public String sessionId;
    /**
     * Filled in parseIntent from the "type" argument; together with sessionId it goes to the
     * Container and to setChattingAccount.
     */
    public SessionTypeEnum sessionType;

    // modules
    public InputPanel inputPanel;
    /**
     * Created once in parseIntent and reloaded on later calls rather than replaced; most lifecycle
     * methods use it without a null check, so they depend on parseIntent having run.
     */
    public MessageListPanelEx messageListPanel;
    /**
     * giftView and gift_button are looked up only when the session is not "sys002" and user_type()
     * is 1; otherwise they stay null, which is why callBack and onResume check giftView for null.
     */
    public GiftView giftView;
    public ImageView gift_button;
    /**
     * Stays null when the "customization" argument is absent; null lets every message through
     * isAllowSendMessage and changes which actions getActionList builds.
     */
    public SessionCustomization customization;

    /**
     * Both presenters are created lazily on first use, and onDestroyView cancels their requests
     * only if they exist.
     */
    public GratuityPresenter gratuityPresenter = null;
    public SensitivePresenter sensitivePresenter = null;

    /**
     * Outside the "sys002" session, opening the input panel also closes a visible gift panel
     * through callBack, so the two do not stay open together.
     */
    @Override
    public void onInputPanelExpand() {
        messageListPanel.scrollToBottom();
        if (!sessionId.equals("sys002")) {
            callBack.onGiftCallBack(false);
        }

    }

    /**
     * The isShowGift argument is ignored: any call hides a visible giftView and switches the input
     * panel's gift state off, passing this same callback back in; if giftView is null or already
     * hidden, nothing happens.
     */
    public InputPanel.PannelCallBack callBack = new InputPanel.PannelCallBack() {
        @Override
        public void onGiftCallBack(boolean isShowGift) {
            if (giftView != null && giftView.getVisibility() == View.VISIBLE) {
                giftView.setVisibility(View.GONE);
                inputPanel.switchGift(false, callBack);
            }

        }
    };

    /**
     * Collapses the input panel, resets its function button and, outside "sys002", closes the gift
     * panel the same way onInputPanelExpand does.
     */
    @Override
    public void shouldCollapseInputPanel() {
        inputPanel.collapse(false);
        inputPanel.resetFuntionButtonInInputBar();
        if (!sessionId.equals("sys002")) {
            callBack.onGiftCallBack(false);
        }
    }

    /**
     * Long clicks on list items are refused while the input panel is recording.
     */
    @Override
    public boolean isLongClickEnabled() {
        return !inputPanel.isRecording();
    }


    /**
     * @return 该消息是否允许发送
     */
    public boolean isAllowSendMessage(final IMMessage message) {
        // A null customization allows everything; otherwise the customization decides for each
        // message.
        return customization == null || customization.isAllowSendMessage(message);
    }

    /**
     * Always returns true. A refused message is replaced by a local tip saying it cannot be sent,
     * stored as successful and shown in the list. Any other message goes to checkMsg, where the
     * actual send may finish later, asynchronously.
     */
    @Override
    public boolean sendMessage(IMMessage message) {
        if (!isAllowSendMessage(message)) {
            IMMessage tip = MessageBuilder.createTipMessage(message.getSessionId(), message.getSessionType());
            tip.setContent("该消息无法发送");
            tip.setStatus(MsgStatusEnum.success);
            NIMClient.getService(MsgService.class).saveMessageToLocal(tip, false);
            messageListPanel.onMsgSend(tip);
            return true;
        }

        checkMsg(message);
        return true;
    }

    /**
     * Push content is attached before either send path so replies and plain messages carry the
     * same push configuration.
     */
    private void appendPushConfigAndSend(IMMessage message) {
        appendPushConfig(message);

        // 发送消息。如果需要关心发送结果，可设置回调函数。发送完成时，会收到回调。如果失败，会有具体的错误码。
        IMMessage replyMessage = inputPanel.getReplyMessage();
        // Every message comes here after checkMsg; one that replies to another goes through
        // replyMessage.
        if (replyMessage == null) {
            realSendMessage(message);
        } else {
            // In the reply path the reply state is reset and the list updated right away, before
            // the callback fires; on success the item named by the thread's client id is
            // refreshed, and on failure code 7101 is handled by sendFailWithBlackList.
            NIMClient.getService(MsgService.class).replyMessage(message, replyMessage, false).setCallback
                    (new RequestCallback<Void>() {
                        @Override
                        public void onSuccess(Void param) {
                            String idClient = message.getThreadOption().getThreadMsgIdClient();
                            //刷新该条消息
                            messageListPanel.refreshMessageItem(idClient);
                        }

                        @Override
                        public void onFailed(int code) {
                            sendFailWithBlackList(code, message);
                        }

                        @Override
                        public void onException(Throwable exception) {

                        }
                    });
            inputPanel.resetReplyMessage();
            messageListPanel.onMsgSend(message);
        }
    }

    /**
     * Picks one of three paths. Non-text messages and any text in the "sys002" session are sent
     * directly. Other text needs a user id: if UserInfoHelper returns 0, a toast is shown and the
     * message is dropped unsent. Otherwise the content is checked on the server first, and the
     * send waits for that answer.
     */
    private void checkMsg(IMMessage message) {
        if (message.getMsgType() == MsgTypeEnum.text) {
            if (!TextUtils.isEmpty(sessionId) && sessionId.equals("sys002")) {
                appendPushConfigAndSend(message);
            } else {
                if (sensitivePresenter == null) {
                    sensitivePresenter = new SensitivePresenter();
                }
                long userId = UserInfoHelper.getUserId(sessionId);
                if (userId == 0) {
                    getActivity().runOnUiThread(() -> {
                        ToastUtils.showLong("用户信息异常");
                    });
                    return;
                }
                sensitivePresenter.check(userId, message.getContent(), new SimpleCallBack<MsgCheckBean>() {
                    @Override
                    public void onError(ApiException e) {
                        getActivity().runOnUiThread(() -> {
                            ToastUtils.showLong("发送失败");
                        });
                    }

                    @Override
                    public void onSuccess(MsgCheckBean result) {
                        // When getA() is 1 the message is only saved locally as successful, with
                        // the unread count off, and shown in the list; it is never sent to the
                        // server. Any other value sends it normally.
                        if (result.getA() == 1) {
                            message.setStatus(MsgStatusEnum.success);
                            CustomMessageConfig config = new CustomMessageConfig();
                            config.enableUnreadCount = false;
                            message.setConfig(config);
                            NIMClient.getService(MsgService.class).saveMessageToLocal(message, false);
                            inputPanel.resetReplyMessage();
                            messageListPanel.onMsgSend(message);
                            messageListPanel.refreshMessageLast();
                        } else {
                            appendPushConfigAndSend(message);
                        }
                    }

                });
            }

        } else {
            appendPushConfigAndSend(message);
        }

    }

    /**
     * The list is updated right after the send call, not in onSuccess, so the message shows at
     * once and only failures are handled afterwards.
     */
    private void realSendMessage(IMMessage message) {
        // 发送消息。如果需要关心发送结果，可设置回调函数。发送完成时，会收到回调。如果失败，会有具体的错误码。
        NIMClient.getService(MsgService.class).sendMessage(message, false).setCallback(new RequestCallback<Void>() {

            @Override
            public void onSuccess(Void param) {
            }

            @Override
            public void onFailed(int code) {
                sendFailWithBlackList(code, message);
            }

            @Override
            public void onException(Throwable exception) {
            }


        });
        inputPanel.resetReplyMessage();
        messageListPanel.onMsgSend(message);
    }

    @Override
    public void onReplyMessage(IMMessage anchor) {
        inputPanel.setReplyMessage(anchor);
    }

    /**
     * ************************* 消息接收观察者 *********************************
     */
    public Observer<List<IMMessage>> incomingMessageObserver = this::onMessageIncoming;

    /**
     * Registers for BusUtils events, then parses the arguments. The gift button and panel are set
     * up only when the session is not "sys002" and user_type() is 1.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        BusUtils.register(this);
        parseIntent();
        if (sessionId.equals("sys002") || PreferenceHelper.INSTANCE.user_type() != 1) {
            //系统消息
        } else {
            gift_button = getView().findViewById(R.id.gift_button);
            gift_button.setVisibility(View.VISIBLE);
            giftView = getView().findViewById(R.id.giftView);
            giftView.initView(getActivity());
            giftView.setCallBack(gift -> {
                sendGift(gift);
            });
            //可见+当前无礼物点击显示礼物列表
            gift_button.setOnClickListener(v -> {
                if (giftView.getVisibility() == View.GONE) {
                    // The input panel is collapsed and switched to gift mode at once, but the gift
                    // panel queries account info and becomes visible only 300 ms later.
                    ThreadUtils.runOnUiThreadDelayed(() -> {
                        giftView.query_account_info();
                        giftView.setVisibility(View.VISIBLE);
                    }, 300);
                    inputPanel.collapse(false);
                    inputPanel.switchGift(true, callBack);
                } else {
                    giftView.setVisibility(View.GONE);
                    inputPanel.switchGift(false, callBack);
                }
            });
        }
    }

    /**
     * Null or empty batches are ignored; otherwise the messages are added to the list and read
     * receipts are sent for them.
     */
    private void onMessageIncoming(List<IMMessage> messages) {
        if (CommonUtil.isEmpty(messages)) {
            return;
        }

        messageListPanel.onIncomingMessage(messages);

        messageListPanel.sendReceipt();
    }

    /**
     * The receipt list itself is unused; the panel handles receipts through its own
     * receiveReceipt.
     */
    public Observer<List<MessageReceipt>> messageReceiptObserver = new Observer<List<MessageReceipt>>() {
        @Override
        public void onEvent(List<MessageReceipt> messageReceipts) {
            messageListPanel.receiveReceipt();
        }
    };

    /**
     * ************************* 生命周期 *********************************
     */

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.nim_message_fragment, container, false);
        return rootView;
    }

    /**
     * A gift panel that is still visible re-queries account info on resume, so the balance it
     * shows is refreshed after the fragment returns.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (giftView != null) {
            if (giftView.getVisibility() == View.VISIBLE) {
                giftView.query_account_info();
            }
        }

        messageListPanel.onResume();
        NIMClient.getService(MsgService.class).setChattingAccount(sessionId, sessionType);

    }

    /**
     * Clears the chatting account so this session is no longer marked as being viewed while the
     * fragment is paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        NIMClient.getService(MsgService.class).setChattingAccount(MsgService.MSG_CHATTING_ACCOUNT_NONE, SessionTypeEnum.None);
        inputPanel.onPause();
        messageListPanel.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
        // While this fragment is started, the hardware volume keys control the music stream.
        getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    /**
     * Unregisters the bus, tears down the list panel and removes the NIM observers; inputPanel is
     * null-checked here, but messageListPanel is not.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        BusUtils.unregister(this);
        messageListPanel.onDestroy();
        messageListPanel.onBackPressed();
        registerObservers(false);
        if (inputPanel != null) {
            inputPanel.onDestroy();
        }
    }

    /**
     * Cancels any pending sensitive-check and gratuity requests; a presenter that was never
     * created is null and skipped.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (gratuityPresenter != null) {
            gratuityPresenter.cancelRequest();
        }
        if (sensitivePresenter != null) {
            sensitivePresenter.cancelRequest();
        }
    }

    /**
     * Needs non-null arguments. Panels that already exist are reloaded with the new Container
     * instead of being rebuilt, and observers are registered on every call.
     */
    private void parseIntent() {
        Bundle args = getArguments();
        sessionId = args.getString("account");
        sessionType = (SessionTypeEnum) args.getSerializable("type");
        IMMessage anchor = (IMMessage) args.getSerializable("anchor");

        customization = (SessionCustomization) args.getSerializable("customization");

        Container container = new Container(getActivity(), sessionId, sessionType, this, true);
        if (messageListPanel == null) {
            messageListPanel = new MessageListPanelEx(container, rootView, anchor, false, false);
        } else {
            messageListPanel.reload(container, anchor);
        }

        if (inputPanel == null) {
            inputPanel = new InputPanel(container, rootView, getActionList());
        } else {
            inputPanel.reload(container);
        }

        registerObservers(true);
    }

    /**
     * The same flag registers or unregisters; the receipt observer is touched only when the UIKit
     * option shouldHandleReceipt is on.
     */
    private void registerObservers(boolean register) {
        MsgServiceObserve service = NIMClient.getService(MsgServiceObserve.class);
        service.observeReceiveMessage(incomingMessageObserver, register);
        if (NimUIKitImpl.getOptions().shouldHandleReceipt) {
            service.observeMessageReceipt(messageReceiptObserver, register);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        inputPanel.onActivityResult(requestCode, resultCode, data);
        messageListPanel.onActivityResult(requestCode, resultCode, data);
    }

    // 获取自定义的功能菜单
    public List<BaseAction> getActionList() {
        List<BaseAction> actions = new ArrayList<>();
        if (customization != null && customization.actions != null) {
            if (sessionId.equals("sys002") || PreferenceHelper.INSTANCE.user_type() == 2) {
                //系统信息
                actions.add(new ImageAction());
                actions.add(new TakeAction());
            } else {
                actions.addAll(customization.actions);
            }
        } else if (sessionId.equals("sys002")) {
            actions.add(new ImageAction());
            actions.add(new TakeAction());
        }
        return actions;
    }

    /**
     * Returns whatever collapse(true) reports, so the host can tell whether the press was used to
     * collapse the input panel.
     */
    public boolean onBackPressed() {
        return inputPanel.collapse(true);
    }

    /**
     * With no provider the message is left unchanged; otherwise only non-empty push content and a
     * non-null payload are set.
     */
    private void appendPushConfig(IMMessage message) {
        CustomPushContentProvider provider = NimUIKitImpl.getCustomPushContentProvider();
        if (provider == null) {
            return;
        }

        String content = provider.getPushContent(message);
        Map<String, Object> payload = provider.getPushPayload(message);
        if (!TextUtils.isEmpty(content)) {
            message.setPushContent(content);
        }
        if (payload != null) {
            message.setPushPayload(payload);
        }
    }

    /**
     * Acts only on code 7101: the message is marked successful and the list refreshed, then a tip
     * with the unread count off is saved locally with the flag true, unlike the other local tips
     * here. Any other code is ignored.
     */
    private void sendFailWithBlackList(int code, IMMessage msg) {
        // 7101: 被对方拉黑
        if (code == 7101) {
            msg.setStatus(MsgStatusEnum.success);
            NIMClient.getService(MsgService.class).updateIMMessageStatus(msg);
            messageListPanel.refreshMessageList();
            // 往会话窗口插入系统消息
            IMMessage tip = MessageBuilder.createTipMessage(msg.getSessionId(), msg.getSessionType());

            tip.setContent(getActivity().getString(R.string.black_list_send_tip));
            tip.setStatus(MsgStatusEnum.success);
            CustomMessageConfig config = new CustomMessageConfig();
            config.enableUnreadCount = false;
            tip.setConfig(config);
            NIMClient.getService(MsgService.class).saveMessageToLocal(tip, true);
        }
    }

    /**
     * Bus events with tag "ref_location_msg" are dropped until parseIntent has created the list
     * panel; after that the message is appended and the list scrolled down.
     */
    @BusUtils.Bus(tag = "ref_location_msg")
    public void onRefLocationMsg(IMMessage msg) {
        if (messageListPanel == null) {
            return;
        }
        messageListPanel.onMsgSend(msg);
        messageListPanel.scrollToBottom();
    }

    /**
     * 发送礼物
     */
    private void sendGift(GiftsBean gift) {
        long userId = UserInfoHelper.getUserId(sessionId);
        if (userId == 0) {
            getActivity().runOnUiThread(() -> {
                ToastUtils.showLong("用户信息异常");
            });
            return;
        }
        if (gratuityPresenter == null) {
            gratuityPresenter = new GratuityPresenter();
        }
        gratuityPresenter.gratuity(String.valueOf(userId), null, 3, gift.getId(), 1, new SimpleCallBack<SendGratuityBean>() {
            @Override
            public void onError(ApiException e) {
                if (e.getCode() == 30011) {//代币打赏余额不足引导至充值
                    // The server's message is used as the dialog text when present; an empty one
                    // falls back to the built-in prompt.
                    String content = TextUtils.isEmpty(e.getMessage()) ? "余额不足，请及时充值" : e.getMessage();
                    new DialogComm2(getActivity(), content, "取消", "去充值", v -> {
                        MyWalletActivity.Companion.startActivity(null);
                    });
                } else if (e.getCode() == 30012) {
                    new DialogComm2(getActivity(), "当前余额不足", "取消", "去充值", v -> {
                        MyWalletActivity.Companion.startActivity(null);
                    });
                } else {
                    ToastUtils.showShort(e.getMessage());
                }
            }

            @Override
            public void onSuccess(SendGratuityBean bean) {
                getActivity().runOnUiThread(() -> {
                    if (!TextUtils.isEmpty(bean.getDiamonds())) {
                        giftView.setDiamonds(bean.getDiamonds());
                        NIMUtils.INSTANCE.sendGiftMsg(sessionId, gift.getGiftName(), gift.getThumbPic(), gift.getSvgUrl(), 1);
                        ToastUtils.showShort("打赏成功");
                    }
                });
            }
        });

    }

}
