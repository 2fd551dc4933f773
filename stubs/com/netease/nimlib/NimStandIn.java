// Stand-in for the NetEase IM (Yunxin) SDK together with its IM server, in this JVM (the real ones are
// native code and remote servers). It answers the SDK's services: login answers success for any non-empty
// account and token and reports LOGINED to the online-status observers; sent and locally saved messages
// are kept (per logged-in account) and handed to the observers, the history queries and the recent
// contacts; incoming messages get unread counts and the SDK's status-bar notification.
// Its own API plays the IM server's part: receiveText / receiveCustom (a message from
// another account, e.g. the "sys001" signalling account, to the logged-in one), readBy (the peer's read
// receipt), kick (a kick-out), antiSpamWord (a word of the local anti-spam lexicon) and blockedBy (a peer
// that has the logged-in account on its blacklist: sending to it fails with 7101). The IM server's profiles
// are those the app's server (stubserver.ApiServer) registers for its users.
package com.netease.nimlib;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.SDKOptions;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MessageNotifierCustomization;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.IMMessageFilter;
import com.netease.nimlib.sdk.msg.model.LocalAntiSpamResult;
import com.netease.nimlib.sdk.msg.model.MessageReceipt;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.uinfo.UserInfoProvider;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.netease.nimlib.session.IMMessageImpl;
import com.netease.nimlib.session.RecentContactImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import stubserver.ApiServer;

public final class NimStandIn implements AuthService, AuthServiceObserver, MsgService, MsgServiceObserve, UserService {
    /** The extra of the SDK's notification intent: the notified messages (ArrayList of IMMessage). */
    public static final String EXTRA_NOTIFY_CONTENT = "com.netease.nim.EXTRA.NOTIFY_CONTENT";
    private static final String CHANNEL_ID = "nim_message_channel";
    private static final int NOTIFY_ID = 0x4E494D;
    private static final NimStandIn INSTANCE = new NimStandIn();

    private Context context;
    private SDKOptions options;
    private StatusCode status = StatusCode.UNLOGIN;
    private String account;
    private String chatting;
    private MsgAttachmentParser parser;
    private IMMessageFilter filter;
    private final List<Observer<StatusCode>> statusObservers = new CopyOnWriteArrayList<>();
    private final List<Observer<List<IMMessage>>> receiveObservers = new CopyOnWriteArrayList<>();
    private final List<Observer<IMMessage>> msgStatusObservers = new CopyOnWriteArrayList<>();
    private final List<Observer<List<MessageReceipt>>> receiptObservers = new CopyOnWriteArrayList<>();
    private final List<Observer<List<RecentContact>>> recentObservers = new CopyOnWriteArrayList<>();
    /** The local message store and recent contacts, by logged-in account. */
    private final Map<String, List<IMMessage>> history = new HashMap<>();
    private final Map<String, Map<String, RecentContactImpl>> recents = new HashMap<>();
    /** The local anti-spam lexicon that the IM server hands the client: word -> operator (1, 2 or 3). */
    private final Map<String, Integer> antiSpamWords = new LinkedHashMap<>();
    /** Blacklists: account -> the accounts it has blocked. */
    private final Map<String, List<String>> blacklists = new HashMap<>();

    public static NimStandIn get() {
        return INSTANCE;
    }

    // ---- the IM server's part ----

    /** The IM server's profile of an account (the client sees it as synced), or null. */
    private static NimUserInfo profile(String account) {
        String[] nicknameAndAvatar = ApiServer.imProfile(account);
        return nicknameAndAvatar == null ? null : new Profile(account, nicknameAndAvatar[0], nicknameAndAvatar[1]);
    }

    /** A text message from fromAccount to the logged-in account. */
    public static IMMessage receiveText(String fromAccount, String text) {
        return INSTANCE.receive(fromAccount, MsgTypeEnum.text, text, null);
    }

    /** A custom message from fromAccount; its attachment travels as its JSON and is parsed back by the app's parser. */
    public static IMMessage receiveCustom(String fromAccount, String content, MsgAttachment attachment) {
        return INSTANCE.receive(fromAccount, MsgTypeEnum.custom, content, attachment);
    }

    /** A word of the local anti-spam lexicon: operator 1 masks it, 2 stops the message, 3 sends it marked. */
    public static void antiSpamWord(String word, int operator) {
        synchronized (INSTANCE) {
            INSTANCE.antiSpamWords.put(word, operator);
        }
    }

    /** peer blocks the logged-in account: what it sends to peer fails with 7101. */
    public static void blockedBy(String peer) {
        synchronized (INSTANCE) {
            List<String> blocked = INSTANCE.blacklists.get(peer);
            if (blocked == null) {
                blocked = new ArrayList<>();
                INSTANCE.blacklists.put(peer, blocked);
            }
            blocked.add(INSTANCE.account);
        }
    }

    /** fromAccount has read all that the logged-in account sent it: a read receipt to the observers. */
    public static void readBy(String fromAccount) {
        long time = 0;
        synchronized (INSTANCE) {
            for (IMMessage m : INSTANCE.store()) {
                if (m.getDirect() == MsgDirectionEnum.Out && fromAccount.equals(m.getSessionId())) {
                    ((IMMessageImpl) m).remoteRead = true;
                    time = Math.max(time, m.getTime());
                }
            }
        }
        notifyAll(INSTANCE.receiptObservers, Collections.singletonList(new MessageReceipt(fromAccount, time)));
    }

    /** The server logs the account out (KICKOUT, KICK_BY_OTHER_CLIENT) and tells the online-status observers. */
    public static void kick(StatusCode code) {
        post(() -> {
            synchronized (INSTANCE) {
                INSTANCE.account = null;
            }
            INSTANCE.setStatus(code);
        });
    }

    // ---- NIMClient ----

    /** A new process: the client starts logged out, with no observers, parser or filter; the stores stay. */
    public synchronized void init(Context context, LoginInfo info, SDKOptions options) {
        this.context = context.getApplicationContext();
        this.options = options;
        statusObservers.clear();
        receiveObservers.clear();
        msgStatusObservers.clear();
        receiptObservers.clear();
        recentObservers.clear();
        parser = null;
        filter = null;
        chatting = null;
        account = valid(info) ? info.getAccount() : null;
        status = account != null ? StatusCode.LOGINED : StatusCode.UNLOGIN;
    }

    public synchronized StatusCode getStatus() {
        return status;
    }

    public synchronized String getAccount() {
        return account;
    }

    // ---- AuthService / AuthServiceObserver ----

    @Override
    public AbortableFuture<LoginInfo> login(LoginInfo info) {
        Call<LoginInfo> call = new Call<>();
        post(() -> {
            if (call.isAborted()) {
                return;
            }
            if (!valid(info)) {
                call.fail(302); // account or token refused
                return;
            }
            synchronized (this) {
                account = info.getAccount();
                chatting = null;
            }
            setStatus(StatusCode.LOGINED);
            call.succeed(info);
        });
        return call;
    }

    @Override
    public synchronized void logout() {
        account = null;
        chatting = null;
        status = StatusCode.UNLOGIN;
    }

    @Override
    public void observeOnlineStatus(Observer<StatusCode> observer, boolean register) {
        observe(statusObservers, observer, register);
    }

    // ---- MsgService ----

    @Override
    public InvocationFuture<Void> sendMessage(IMMessage msg, boolean resend) {
        IMMessageImpl m = (IMMessageImpl) msg;
        int code;
        RecentContact recent;
        synchronized (this) {
            List<String> blocked = blacklists.get(m.sessionId);
            code = status != StatusCode.LOGINED ? 1000 // not logged in
                    : blocked != null && blocked.contains(account) ? 7101 : 200;
            m.direct = MsgDirectionEnum.Out;
            if (m.fromAccount == null) {
                m.fromAccount = account;
            }
            m.status = code == 200 ? MsgStatusEnum.success : MsgStatusEnum.fail;
            recent = keep(m, false);
        }
        notifyAll(msgStatusObservers, m);
        notifyAll(recentObservers, Collections.singletonList(recent));
        Call<Void> call = new Call<>();
        if (code == 200) {
            call.succeed(null);
        } else {
            call.fail(code);
        }
        return call;
    }

    @Override
    public InvocationFuture<Void> replyMessage(IMMessage msg, IMMessage replyMsg, boolean resend) {
        String thread = replyMsg.getThreadOption().getThreadMsgIdClient();
        msg.getThreadOption().setReplyMsgIdClient(replyMsg.getUuid());
        msg.getThreadOption().setThreadMsgIdClient(TextUtils.isEmpty(thread) ? replyMsg.getUuid() : thread);
        return sendMessage(msg, resend);
    }

    @Override
    public InvocationFuture<Void> saveMessageToLocal(IMMessage msg, boolean notify) {
        RecentContact recent;
        synchronized (this) {
            recent = keep((IMMessageImpl) msg, false);
        }
        if (notify) {
            notifyAll(receiveObservers, Collections.singletonList(msg));
        }
        notifyAll(recentObservers, Collections.singletonList(recent));
        return Call.answered(null);
    }

    @Override
    public synchronized void updateIMMessageStatus(IMMessage msg) {
        for (IMMessage kept : store()) {
            if (kept.isTheSame(msg)) {
                kept.setStatus(msg.getStatus());
            }
        }
    }

    @Override
    public InvocationFuture<List<IMMessage>> queryMessageListEx(IMMessage anchor, QueryDirectionEnum direction, int limit, boolean asc) {
        List<IMMessage> session = new ArrayList<>();
        int at = -1;
        synchronized (this) {
            for (IMMessage m : store()) {
                if (m.getSessionId().equals(anchor.getSessionId()) && m.getSessionType() == anchor.getSessionType()) {
                    if (m.isTheSame(anchor)) {
                        at = session.size();
                    }
                    session.add(m);
                }
            }
        }
        List<IMMessage> found = new ArrayList<>();
        for (int i = 0; i < session.size(); i++) {
            IMMessage m = session.get(i);
            boolean older = at >= 0 ? i < at : anchor.getTime() == 0 || m.getTime() < anchor.getTime();
            boolean newer = at >= 0 ? i > at : m.getTime() > anchor.getTime();
            if (direction == QueryDirectionEnum.QUERY_OLD ? older : newer) {
                found.add(m);
            }
        }
        // the `limit` next to the anchor, oldest first
        found = direction == QueryDirectionEnum.QUERY_OLD
                ? found.subList(Math.max(0, found.size() - limit), found.size())
                : found.subList(0, Math.min(limit, found.size()));
        found = new ArrayList<>(found);
        if (!asc) {
            Collections.reverse(found);
        }
        return Call.answered(found);
    }

    @Override
    public InvocationFuture<List<RecentContact>> queryRecentContacts() {
        List<RecentContact> list;
        synchronized (this) {
            list = new ArrayList<>(recentStore().values());
        }
        Collections.sort(list, (a, b) -> Long.compare(b.getTime(), a.getTime()));
        return Call.answered(list);
    }

    @Override
    public void clearUnreadCount(String account, SessionTypeEnum sessionType) {
        RecentContactImpl recent;
        synchronized (this) {
            recent = recentStore().get(account);
            if (recent == null || recent.unreadCount == 0) {
                return;
            }
            recent.unreadCount = 0;
        }
        notifyAll(recentObservers, Collections.singletonList(recent));
    }

    @Override
    public synchronized int getTotalUnreadCount() {
        int total = 0;
        for (RecentContactImpl recent : recentStore().values()) {
            total += recent.unreadCount;
        }
        return total;
    }

    @Override
    public void setChattingAccount(String account, SessionTypeEnum sessionType) {
        synchronized (this) {
            chatting = account;
        }
        if (account != null) {
            clearUnreadCount(account, sessionType);
        }
    }

    @Override
    public InvocationFuture<Void> sendMessageReceipt(String sessionId, IMMessage message) {
        // Answers success at once and sends nothing to the peer, ignoring both arguments; in the
        // NetEase IM SDK this call sends the peer a read receipt for that message.
        return Call.answered(null);
    }

    @Override
    public synchronized void registerCustomAttachmentParser(MsgAttachmentParser parser) {
        this.parser = parser;
    }

    @Override
    public synchronized void registerIMMessageFilter(IMMessageFilter filter) {
        this.filter = filter;
    }

    /** Checks content against the lexicon: a word that stops the message wins over one that marks it, which wins over masking. */
    @Override
    public synchronized LocalAntiSpamResult checkLocalAntiSpam(String content, String replacement) {
        int operator = 0;
        String masked = content;
        for (Map.Entry<String, Integer> word : antiSpamWords.entrySet()) {
            if (content == null || !content.contains(word.getKey())) {
                continue;
            }
            int op = word.getValue();
            if (op == 1) {
                masked = masked.replace(word.getKey(), replacement);
            }
            operator = op == 2 || operator == 2 ? 2 : op == 3 || operator == 3 ? 3 : 1;
        }
        return new LocalAntiSpamResult(operator, operator == 1 ? masked : content);
    }

    // ---- MsgServiceObserve ----

    @Override
    public void observeReceiveMessage(Observer<List<IMMessage>> observer, boolean register) {
        observe(receiveObservers, observer, register);
    }

    @Override
    public void observeMsgStatus(Observer<IMMessage> observer, boolean register) {
        observe(msgStatusObservers, observer, register);
    }

    @Override
    public void observeMessageReceipt(Observer<List<MessageReceipt>> observer, boolean register) {
        observe(receiptObservers, observer, register);
    }

    @Override
    public void observeRecentContact(Observer<List<RecentContact>> observer, boolean register) {
        observe(recentObservers, observer, register);
    }

    // ---- UserService ----

    @Override
    public NimUserInfo getUserInfo(String account) {
        // Reads the IM server's profile directly, so any account the app server has registered is
        // found at once; in the NetEase IM SDK getUserInfo reads only the local cache and gives
        // null for an account whose profile has not been fetched yet.
        return profile(account);
    }

    @Override
    public InvocationFuture<List<NimUserInfo>> fetchUserInfo(List<String> accounts) {
        List<NimUserInfo> found = new ArrayList<>();
        for (String account : accounts) {
            NimUserInfo profile = profile(account);
            if (profile != null) {
                found.add(profile);
            }
        }
        return Call.answered(found);
    }

    // ---- inside ----

    private IMMessage receive(String from, MsgTypeEnum type, String content, MsgAttachment attachment) {
        IMMessageImpl m = new IMMessageImpl();
        m.sessionId = from;
        m.sessionType = SessionTypeEnum.P2P;
        m.fromAccount = from;
        m.msgType = type;
        m.content = content;
        m.direct = MsgDirectionEnum.In;
        m.status = MsgStatusEnum.success;
        IMMessageFilter currentFilter;
        synchronized (this) {
            if (status != StatusCode.LOGINED) {
                throw new IllegalStateException("no IM account is logged in");
            }
            NimUserInfo profile = profile(from);
            m.fromNick = profile == null ? null : profile.getName();
            if (attachment != null) {
                m.attachment = parser == null ? attachment : parser.parse(attachment.toJson(true));
            }
            currentFilter = filter;
        }
        if (currentFilter != null && currentFilter.shouldIgnore(m)) {
            return m;
        }
        RecentContact recent;
        boolean notifyUser;
        synchronized (this) {
            notifyUser = !from.equals(chatting);
            recent = keep(m, notifyUser);
        }
        notifyAll(receiveObservers, Collections.singletonList(m));
        notifyAll(recentObservers, Collections.singletonList(recent));
        if (notifyUser) {
            post(() -> showNotification(m));
        }
        return m;
    }

    /** Adds the message to the store (a resend keeps its place) and makes it its session's recent contact. */
    private RecentContactImpl keep(IMMessageImpl m, boolean countUnread) {
        List<IMMessage> list = store();
        boolean known = false;
        for (IMMessage kept : list) {
            known |= kept.isTheSame(m);
        }
        if (!known) {
            list.add(m);
        }
        RecentContactImpl recent = recentStore().get(m.sessionId);
        if (recent == null) {
            recent = new RecentContactImpl(m.sessionId, m.sessionType);
            recentStore().put(m.sessionId, recent);
        }
        recent.setLast(m);
        if (countUnread && (m.config == null || m.config.enableUnreadCount)) {
            recent.unreadCount++;
        }
        return recent;
    }

    private List<IMMessage> store() {
        String key = account == null ? "" : account;
        List<IMMessage> list = history.get(key);
        if (list == null) {
            list = new ArrayList<>();
            history.put(key, list);
        }
        return list;
    }

    private Map<String, RecentContactImpl> recentStore() {
        String key = account == null ? "" : account;
        Map<String, RecentContactImpl> map = recents.get(key);
        if (map == null) {
            map = new LinkedHashMap<>();
            recents.put(key, map);
        }
        return map;
    }

    /** The SDK's own new-message notification; a tap opens the entrance activity with the message. */
    private void showNotification(IMMessage m) {
        StatusBarNotificationConfig config;
        synchronized (this) {
            config = options == null ? null : options.statusBarNotificationConfig;
        }
        if (config == null || config.notificationEntrance == null || context == null) {
            return;
        }
        String nick = m.getFromNick() != null ? m.getFromNick() : m.getFromAccount();
        UserInfoProvider provider = options.userInfoProvider;
        if (provider != null) {
            String name = provider.getDisplayNameForMessageNotifier(m.getFromAccount(), m.getSessionId(), m.getSessionType());
            if (!TextUtils.isEmpty(name)) {
                nick = name;
            }
        }
        MessageNotifierCustomization texts = options.messageNotifierCustomization;
        String content = texts == null ? null : texts.makeNotifyContent(nick, m);
        if (content == null) {
            content = m.getMsgType() == MsgTypeEnum.text ? nick + ": " + m.getContent() : nick + " 发来一条消息";
        }
        String ticker = texts == null ? null : texts.makeTicker(nick, m);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(context, config.notificationEntrance)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .putExtra(EXTRA_NOTIFY_CONTENT, new ArrayList<>(Collections.singletonList(m)));
        PendingIntent tap = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "IM", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context)
                    .setDefaults((config.ring ? Notification.DEFAULT_SOUND : 0) | (config.vibrate ? Notification.DEFAULT_VIBRATE : 0));
        }
        builder.setSmallIcon(config.notificationSmallIconId != 0 ? config.notificationSmallIconId : context.getApplicationInfo().icon)
                .setColor(config.notificationColor)
                .setContentTitle(context.getPackageManager().getApplicationLabel(context.getApplicationInfo()))
                .setContentText(content)
                .setTicker(ticker != null ? ticker : content)
                .setWhen(m.getTime())
                .setAutoCancel(true)
                .setContentIntent(tap);
        manager.notify(NOTIFY_ID, builder.build());
    }

    private void setStatus(StatusCode code) {
        synchronized (this) {
            status = code;
        }
        for (Observer<StatusCode> observer : statusObservers) {
            observer.onEvent(code);
        }
    }

    private static boolean valid(LoginInfo info) {
        return info != null && !TextUtils.isEmpty(info.getAccount()) && !TextUtils.isEmpty(info.getToken());
    }

    private static <T> void observe(List<Observer<T>> observers, Observer<T> observer, boolean register) {
        if (!register) {
            observers.remove(observer);
        } else if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    /** Observers hear on the main thread, as with the SDK. */
    private static <T> void notifyAll(List<Observer<T>> observers, T event) {
        post(() -> {
            for (Observer<T> observer : observers) {
                observer.onEvent(event);
            }
        });
    }

    private static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    /** A service call's answer, handed to its callback on the main thread. */
    private static final class Call<T> implements AbortableFuture<T> {
        private RequestCallback<T> callback;
        private boolean done;
        private boolean aborted;
        private T result;
        private int code;

        static <T> Call<T> answered(T result) {
            Call<T> call = new Call<>();
            call.succeed(result);
            return call;
        }

        @Override
        public synchronized void setCallback(RequestCallback<T> callback) {
            this.callback = callback;
            if (done) {
                deliver();
            }
        }

        @Override
        public synchronized boolean abort() {
            if (done) {
                return false;
            }
            aborted = true;
            return true;
        }

        synchronized boolean isAborted() {
            return aborted;
        }

        synchronized void succeed(T result) {
            this.result = result;
            this.code = 200;
            done = true;
            deliver();
        }

        synchronized void fail(int code) {
            this.code = code;
            done = true;
            deliver();
        }

        private void deliver() {
            RequestCallback<T> cb = callback;
            if (cb == null) {
                return;
            }
            callback = null;
            T value = result;
            int answer = code;
            post(() -> {
                if (answer == 200) {
                    cb.onSuccess(value);
                } else {
                    cb.onFailed(answer);
                }
            });
        }
    }

    /** A profile on the IM server. */
    private static final class Profile implements NimUserInfo {
        private final String account;
        private final String name;
        private final String avatar;

        Profile(String account, String name, String avatar) {
            this.account = account;
            this.name = name;
            this.avatar = avatar;
        }

        @Override
        public String getAccount() {
            return account;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public String getAvatar() {
            return avatar;
        }
    }
}
