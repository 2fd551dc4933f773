/*
 * Defines only public string constants, with no behavior. Each value is a key for events such as
 * refreshes, role switches, call invitations or payment results, so editing a value changes what
 * any code comparing against it matches.
 */
package com.mitara.pro.config;

public class BusConfig {
    public static final String USER_ROLE_SWITCH = "user_role_switch";
    //刷新钻石数量
    public static final String REF_DIAMONDS = "ref_diamonds";
    //刷新未读消息数量
    public static final String REF_UNREAD = "ref_unread";
    public static final String REF_LOCATION_MSG = "ref_location_msg";

    //修改用户认证信息
    public static final String USER_AUDIT_INFO = "user_audit_info";
    //发起通话
    public static final String CALL_INVITATION = "call_invitation";
    //登录设置密码
    public static final String LOGIN_SET_PWD = "login_set_pwd";
    //支付宝
    public static final String AILPAY_AUTH = "ailplay_auth";


    public static final String MAIN_CHANGE_TAB = "change_main_tab";
    public static final String IMPROVEINFO = "improveInfo" ;

    public static final String PAY_SUC = "pay_suce";
}
