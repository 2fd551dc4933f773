package com.mitara.pro.uikit.business.session.module;

import com.netease.nimlib.sdk.msg.model.IMMessage;

/**
 * What the chat's panels ask of the screen that holds them.
 */
public interface ModuleProxy {

    boolean sendMessage(IMMessage msg);

    void onInputPanelExpand();

    void shouldCollapseInputPanel();

    boolean isLongClickEnabled();

    void onReplyMessage(IMMessage replyMsg);
}
