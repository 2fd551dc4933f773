/*
 * Shows one chat's messages in a RecyclerView backed by items. The list grows at the top in paged
 * MsgService queries and at the bottom as messages are sent or arrive. The loading and noMoreOld
 * flags gate the paging, and an account check drops pages that return after the chat changed. The
 * adapter picks a view holder class per message and marks at most one row as read.
 */
package com.mitara.pro.uikit.business.session.module.list;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.mitara.pro.R;
import com.mitara.pro.uikit.business.session.module.Container;
import com.mitara.pro.uikit.business.session.viewholder.MsgViewHolderBase;
import com.mitara.pro.uikit.business.session.viewholder.MsgViewHolderText;
import com.mitara.pro.uikit.business.session.viewholder.MsgViewHolderThumbBase;
import com.mitara.pro.uikit.impl.NimUIKitImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat's message list: the session's history, then what is sent and received while open.
 * Scrolling to the top loads older messages; a long press offers a reply.
 */
public class MessageListPanelEx {

    /**
     * The page size, and also the test for the end of history: a page with fewer messages sets
     * noMoreOld.
     */
    private static final int LOAD_MESSAGE_COUNT = 20;

    private Container container;

    private final RecyclerView messageListView;

    /**
     * Older pages go in at the front and new messages at the end; adapter positions are indexes
     * into this list, and each change here is followed by a notify call.
     */
    private final List<IMMessage> items = new ArrayList<>();

    /**
     * The view holder classes, in the order of the adapter's view types.
     */
    private final List<Class<? extends MsgViewHolderBase>> viewHolderTypes = new ArrayList<>();

    private final MsgAdapter adapter = new MsgAdapter();

    /**
     * True while a query is out, so the many onScrolled calls at the top start only one query.
     */
    private boolean loading;

    /**
     * Set once a short page arrives; only loadFirst resets it, so reload can page again.
     */
    private boolean noMoreOld;

    @SuppressLint("ClickableViewAccessibility")
    public MessageListPanelEx(Container container, View rootView, IMMessage anchor, boolean recordOnly, boolean remote) {
        this.container = container;
        messageListView = rootView.findViewById(R.id.messageListView);
        messageListView.setLayoutManager(new LinearLayoutManager(container.activity));
        messageListView.setAdapter(adapter);
        // Touching the list asks the proxy to collapse the input bar; returning false leaves
        // scrolling to the RecyclerView.
        messageListView.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                this.container.proxy.shouldCollapseInputPanel();
            }
            return false;
        });
        messageListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // dy < 0 means the user scrolled up, and canScrollVertically(-1) being false means
                // the top is reached; the oldest loaded message is then the starting point for the
                // next page.
                if (dy < 0 && !recyclerView.canScrollVertically(-1) && !items.isEmpty()) {
                    loadOlder(items.get(0));
                }
            }
        });
        loadFirst(anchor);
    }

    public void reload(Container container, IMMessage anchor) {
        this.container = container;
        items.clear();
        adapter.notifyDataSetChanged();
        loadFirst(anchor);
    }

    private void loadFirst(IMMessage anchor) {
        noMoreOld = false;
        // Without an anchor, an empty message for this session with time 0 is the query's starting
        // point; with an anchor, the anchor is shown at once and older messages go above it.
        if (anchor == null) {
            loadOlder(MessageBuilder.createEmptyMessage(container.account, container.sessionType, 0));
        } else {
            items.add(anchor);
            adapter.notifyDataSetChanged();
            // Because items is no longer empty here, loadOlder treats this as a later page and
            // does not scroll to the bottom.
            loadOlder(anchor);
        }
    }

    /**
     * Puts up to LOAD_MESSAGE_COUNT messages older than from at the top of the list; the first load
     * scrolls to the newest.
     */
    private void loadOlder(IMMessage from) {
        if (loading || noMoreOld) {
            return;
        }
        loading = true;
        final boolean first = items.isEmpty();
        // The account is captured so that a reply arriving after reload switched to another
        // account is dropped.
        final String account = container.account;
        NIMClient.getService(MsgService.class)
                .queryMessageListEx(from, QueryDirectionEnum.QUERY_OLD, LOAD_MESSAGE_COUNT, true)
                .setCallback(new RequestCallback<List<IMMessage>>() {
                    @Override
                    public void onSuccess(List<IMMessage> result) {
                        loading = false;
                        // loading is cleared first so that a dropped reply still allows the next
                        // query; a null result changes nothing else.
                        if (!account.equals(container.account) || result == null) {
                            return;
                        }
                        // Example: a page of 20 leaves paging on; a page of 12 sets noMoreOld, and
                        // later loadOlder calls return at once.
                        noMoreOld = result.size() < LOAD_MESSAGE_COUNT;
                        items.addAll(0, result);
                        adapter.notifyItemRangeInserted(0, result.size());
                        if (first) {
                            scrollToBottom();
                        }
                    }

                    @Override
                    public void onFailed(int code) {
                        // A failed or thrown query only clears loading, so the next scroll to the
                        // top tries again.
                        loading = false;
                    }

                    @Override
                    public void onException(Throwable exception) {
                        loading = false;
                    }
                });
    }

    public void scrollToBottom() {
        if (!items.isEmpty()) {
            messageListView.scrollToPosition(items.size() - 1);
        }
    }

    private boolean isMyMessage(IMMessage message) {
        // A message belongs here only when both its session type and its session id match the
        // container; messages for other chats are ignored.
        return message.getSessionType() == container.sessionType
                && message.getSessionId() != null
                && message.getSessionId().equals(container.account);
    }

    public void onMsgSend(IMMessage message) {
        if (!isMyMessage(message)) {
            return;
        }
        items.add(message);
        adapter.notifyItemInserted(items.size() - 1);
        scrollToBottom();
    }

    public void onIncomingMessage(List<IMMessage> messages) {
        boolean added = false;
        // Messages for other chats are skipped; the list is rebound and scrolled only if at least
        // one message was added.
        for (IMMessage message : messages) {
            if (isMyMessage(message)) {
                items.add(message);
                added = true;
            }
        }
        if (added) {
            adapter.notifyDataSetChanged();
            scrollToBottom();
        }
    }

    /**
     * Tells the other side that the newest message it sent has been read.
     */
    public void sendReceipt() {
        if (!NimUIKitImpl.getOptions().shouldHandleReceipt) {
            return;
        }
        IMMessage lastReceived = null;
        for (int i = items.size() - 1; i >= 0; i--) {
            if (items.get(i).getDirect() == MsgDirectionEnum.In) {
                lastReceived = items.get(i);
                break;
            }
        }
        if (lastReceived != null) {
            NIMClient.getService(MsgService.class).sendMessageReceipt(container.account, lastReceived);
        }
    }

    /**
     * The other side has read: the read mark moves to the newest message it has read.
     */
    public void receiveReceipt() {
        // Rebinding every row makes onBindViewHolder ask lastReadMessage again, which is how the
        // read mark moves.
        adapter.notifyDataSetChanged();
    }

    public void refreshMessageItem(String uuid) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getUuid().equals(uuid)) {
                adapter.notifyItemChanged(i);
                return;
            }
        }
    }

    public void refreshMessageLast() {
        if (!items.isEmpty()) {
            adapter.notifyItemChanged(items.size() - 1);
        }
    }

    public void refreshMessageList() {
        adapter.notifyDataSetChanged();
    }

    public void onResume() {
        refreshMessageList();
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onBackPressed() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * The newest sent message that the other side has read, which alone shows the read mark.
     */
    private IMMessage lastReadMessage() {
        if (!NimUIKitImpl.getOptions().shouldHandleReceipt) {
            return null;
        }
        // Scans from the newest: the first outgoing message already read by the other side wins;
        // with receipts off or nothing read, no row is marked.
        for (int i = items.size() - 1; i >= 0; i--) {
            IMMessage message = items.get(i);
            if (message.getDirect() == MsgDirectionEnum.Out && message.isRemoteRead()) {
                return message;
            }
        }
        return null;
    }

    private void showLongClickMenu(IMMessage message) {
        if (!container.proxy.isLongClickEnabled()) {
            return;
        }
        new AlertDialog.Builder(container.activity)
                .setItems(new String[]{"回复"}, (dialog, which) -> container.proxy.onReplyMessage(message))
                .show();
    }

    private Class<? extends MsgViewHolderBase> viewHolderOf(IMMessage message) {
        // A holder registered in NimUIKitImpl for the attachment wins; otherwise images get
        // MsgViewHolderThumbBase and every other type gets MsgViewHolderText.
        Class<? extends MsgViewHolderBase> registered = NimUIKitImpl.getMsgItemViewHolder(message.getAttachment());
        if (registered != null) {
            return registered;
        }
        return message.getMsgType() == MsgTypeEnum.image ? MsgViewHolderThumbBase.class : MsgViewHolderText.class;
    }

    private class MsgAdapter extends RecyclerView.Adapter<MsgViewHolderBase> {

        @Override
        public int getItemViewType(int position) {
            Class<? extends MsgViewHolderBase> type = viewHolderOf(items.get(position));
            // View types are positions in viewHolderTypes, added on first sight and never removed,
            // so a type number keeps the same class even across reload. Example, with no
            // registered holders: text, image, text gives 0, 1, 0.
            int index = viewHolderTypes.indexOf(type);
            if (index < 0) {
                viewHolderTypes.add(type);
                index = viewHolderTypes.size() - 1;
            }
            return index;
        }

        @NonNull
        @Override
        public MsgViewHolderBase onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.nim_message_item, parent, false);
            MsgViewHolderBase holder;
            try {
                holder = viewHolderTypes.get(viewType).getConstructor(View.class).newInstance(view);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            view.findViewById(R.id.message_item_body).setOnLongClickListener(v -> {
                // The position is read at click time because holders are reused; NO_POSITION
                // during layout changes means no menu, but the click is still consumed.
                int position = holder.getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    showLongClickMenu(items.get(position));
                }
                return true;
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull MsgViewHolderBase holder, int position) {
            IMMessage message = items.get(position);
            // An identity comparison against lastReadMessage, so at most one row shows the read
            // mark; lastReadMessage scans the list on every bind.
            holder.bind(message, message == lastReadMessage());
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
