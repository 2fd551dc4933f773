package com.mivalio.common.constants;

/**
 * Keys of the values kept in the default SPUtils file.
 */
public class SpConfig {
	public static final String USERID = "userId";
	public static final String NICKNAME = "nickname";
	public static final String AVATAR = "avatar";
	// the HTTP session (header f)
	public static final String SESSION = "session";
	public static final String KEY_USER_ACCOUNT = "key_user_account";
	// the IM token
	public static final String KEY_USER_TOKEN = "key_user_token";
	public static final String ONLINE = "online";
	public static final String USER_TYPE = "user_type";
	public static final String USER_STATUS = "user_status";
}
