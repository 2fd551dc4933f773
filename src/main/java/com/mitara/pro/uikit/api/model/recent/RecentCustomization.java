package com.mitara.pro.uikit.api.model.recent;

import com.netease.nimlib.sdk.msg.model.RecentContact;

/**
 * How the recent-contacts list shows a conversation.
 */
public class RecentCustomization {

    /**
     * The digest shown under the contact's name: by default the last message's text.
     */
    public String getDefaultDigest(RecentContact recent) {
        return recent.getContent();
    }
}
