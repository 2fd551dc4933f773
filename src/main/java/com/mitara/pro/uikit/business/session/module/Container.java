/*
 * Bundles the activity, peer account, session type and ModuleProxy that the input and list panels
 * use. All fields are final, so a different chat needs a new Container passed to the panels'
 * reload methods.
 */
package com.mitara.pro.uikit.business.session.module;

import android.app.Activity;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

/**
 * The chat that the panels and actions work for.
 */
public class Container {

    public final Activity activity;
    public final String account;
    public final SessionTypeEnum sessionType;
    public final ModuleProxy proxy;
    public final boolean proxySend;

    public Container(Activity activity, String account, SessionTypeEnum sessionType, ModuleProxy proxy, boolean proxySend) {
        this.activity = activity;
        this.account = account;
        this.sessionType = sessionType;
        this.proxy = proxy;
        this.proxySend = proxySend;
    }
}
