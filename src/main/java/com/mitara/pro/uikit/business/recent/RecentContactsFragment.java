/*
 * Loads the IM SDK's recent contacts into items and shows them in a RecyclerView through
 * RecentAdapter, with an empty-state text when there are none. refresh queries the SDK
 * asynchronously and replaces the whole list in its callback. It runs each time the fragment
 * becomes visible and when the "ref_unread" bus tag is posted. The fragment stays registered with
 * BusUtils from onCreate to onDestroy, longer than its view lives, so the callback checks for a
 * view before touching one. Tapping a row opens the one-to-one chat with that contact through
 * SessionHelper.
 */
package com.mitara.pro.uikit.business.recent;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.BusUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.mitara.pro.R;
import com.mitara.pro.uikit.SessionHelper;
import com.mitara.pro.uikit.api.model.recent.RecentCustomization;
import com.mitara.pro.uikit.business.uinfo.UserInfoHelper;
import com.mitara.pro.uikit.impl.NimUIKitImpl;

import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.SupportFragment;

/**
 * The messages tab: the recent conversations, newest first, with their digests and unread
 * counts. A tap opens the chat. Reloaded when shown and on bus tag "ref_unread".
 */
public class RecentContactsFragment extends SupportFragment {

    /**
     * Shared by refresh, which replaces its contents, and the adapter, which reads rows and click
     * targets from it. Each replacement is followed by notifyDataSetChanged.
     */
    private final List<RecentContact> items = new ArrayList<>();

    private final RecentAdapter adapter = new RecentAdapter();

    /**
     * Set in onCreateView; refresh only touches it after checking that a view exists.
     */
    private TextView emptyView;

    public static RecentContactsFragment newInstance() {
        return new RecentContactsFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here, not in onCreateView, keeps the fragment receiving "ref_unread" even
        // while it has no view. onDestroy undoes it.
        BusUtils.register(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.nim_recent_contacts, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.recent_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        emptyView = view.findViewById(R.id.recent_empty);
        return view;
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // Reloads on every show, so counts that changed while the tab was hidden appear when it
        // returns.
        refresh();
    }

    @BusUtils.Bus(tag = "ref_unread")
    public void onRefUnread() {
        // BaseApplication registers this method with the POSTING mode, so it runs on whatever
        // thread posted. refresh is handed to the main thread from here.
        ThreadUtils.runOnUiThread(this::refresh);
    }

    private void refresh() {
        NIMClient.getService(MsgService.class).queryRecentContacts().setCallback(new RequestCallback<List<RecentContact>>() {
            @Override
            public void onSuccess(List<RecentContact> result) {
                // The query can finish after the view is gone. Without this check, emptyView would
                // point at a detached view, or still be null before onCreateView.
                if (getView() == null) {
                    return;
                }
                items.clear();
                // A null result leaves an empty list, which shows the empty view.
                if (result != null) {
                    items.addAll(result);
                }
                // The whole list is replaced, so the adapter is told that everything changed
                // rather than single rows.
                adapter.notifyDataSetChanged();
                emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
            }

            // On failure or exception, the previous rows stay as they were.
            @Override
            public void onFailed(int code) {
            }

            @Override
            public void onException(Throwable exception) {
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Paired with the register in onCreate, so the bus holds no reference to a destroyed
        // fragment.
        BusUtils.unregister(this);
    }

    /**
     * Looks up the row's four text views once per holder instead of on every bind.
     */
    private static class RecentHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView digest;
        final TextView time;
        final TextView unread;

        RecentHolder(View view) {
            super(view);
            name = view.findViewById(R.id.recent_name);
            digest = view.findViewById(R.id.recent_digest);
            time = view.findViewById(R.id.recent_time);
            unread = view.findViewById(R.id.recent_unread);
        }
    }

    private class RecentAdapter extends RecyclerView.Adapter<RecentHolder> {

        @NonNull
        @Override
        public RecentHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.nim_recent_contact_item, parent, false);
            RecentHolder holder = new RecentHolder(view);
            // The listener is set once per holder and reads the position and items at tap time, so
            // it follows whatever row the holder shows after rebinding.
            view.setOnClickListener(v -> {
                int position = holder.getAdapterPosition();
                // Taps made while the holder has no adapter position, such as during a data change
                // before layout, are ignored.
                if (position != RecyclerView.NO_POSITION) {
                    SessionHelper.startP2PSession(getActivity(), items.get(position).getContactId());
                }
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull RecentHolder holder, int position) {
            RecentContact recent = items.get(position);
            holder.name.setText(UserInfoHelper.getUserTitleName(recent.getContactId()));
            RecentCustomization customization = NimUIKitImpl.getRecentCustomization();
            // Without a recent customization, the row shows the contact's content directly, the
            // same text the default RecentCustomization returns.
            String digest = customization != null ? customization.getDefaultDigest(recent) : recent.getContent();
            holder.digest.setText(digest);
            // recent.getTime() is in milliseconds, shown as month-day and 24-hour time.
            holder.time.setText(TimeUtils.millis2String(recent.getTime(), "MM-dd HH:mm"));
            int unread = recent.getUnreadCount();
            // For example, 0 hides the badge, 7 shows "7" and 120 shows "99+".
            holder.unread.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
            holder.unread.setText(unread > 99 ? "99+" : String.valueOf(unread));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
