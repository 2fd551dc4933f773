// Stand-in for JPush (the Jiguang push service; the real SDK keeps a connection to Jiguang's servers).
// init registers this device and announces its registration id to the app's receivers; setAlias and
// deleteAlias answer as the service does, through the app's JPushMessageReceiver (broadcast
// cn.jpush.android.intent.RECEIVE_MESSAGE in the app's package) and keep the alias this device is bound to.
// No pushes arrive here. Test hooks: boundAlias(), answerNext(code).
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class JPushInterface {
    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String ACTION_RICHPUSH_CALLBACK = "cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK";
    public static final String ACTION_CONNECTION_CHANGE = "cn.jpush.android.intent.CONNECTION";
    public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_CONTENT_TITLE";
    public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
    public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
    public static final String EXTRA_CONNECTION_CHANGE = "cn.jpush.android.CONNECTION_CHANGE";
    /** How the service's answers reach the app's JPushMessageReceiver. */
    static final String ACTION_RECEIVE_MESSAGE = "cn.jpush.android.intent.RECEIVE_MESSAGE";
    static final String EXTRA_OPERATION = "cn.jpush.android.OPERATION";
    private static final String TAG = "JPush";
    /** An alias: at most 40 bytes, letters, digits, _ and the marks JPush allows, or Chinese. */
    private static final String ALIAS_CHARS = "[\\w@!#$&*+=.|\\u4e00-\\u9fa5]+";
    private static boolean debug;
    private static String registrationId;
    private static String boundAlias;
    private static int nextCode;

    /** Test hook: the alias the service holds for this device, or null. */
    public static synchronized String boundAlias() {
        return boundAlias;
    }

    /** Test hook: the next alias operation fails with this error code (e.g. 6002, the service's time-out). */
    public static synchronized void answerNext(int code) {
        nextCode = code;
    }

    public static void setDebugMode(boolean debugMode) {
        debug = debugMode;
    }

    public static synchronized void init(Context context) {
        if (registrationId == null) {
            registrationId = UUID.randomUUID().toString().replace("-", "").substring(0, 18);
        }
        if (debug) {
            Log.d(TAG, "registered, registration id " + registrationId);
        }
        Intent intent = new Intent(ACTION_REGISTRATION_ID)
                .putExtra(EXTRA_REGISTRATION_ID, registrationId);
        send(context, intent);
    }

    public static void setAlias(Context context, int sequence, String alias) {
        boolean valid = !TextUtils.isEmpty(alias) && alias.getBytes(StandardCharsets.UTF_8).length <= 40
                && alias.matches(ALIAS_CHARS);
        int code = take(valid ? 0 : 6003); // 6003: invalid alias
        if (code == 0) {
            boundAlias = alias;
        }
        answer(context, new JPushMessage(alias, sequence, code));
    }

    public static void deleteAlias(Context context, int sequence) {
        int code = take(0);
        if (code == 0) {
            boundAlias = null;
        }
        answer(context, new JPushMessage(null, sequence, code));
    }

    private static synchronized int take(int code) {
        int next = nextCode;
        nextCode = 0;
        return next != 0 ? next : code;
    }

    private static void answer(Context context, JPushMessage message) {
        if (debug) {
            Log.d(TAG, "alias " + message.getAlias() + " sequence " + message.getSequence() + " code " + message.getErrorCode());
        }
        send(context, new Intent(ACTION_RECEIVE_MESSAGE).putExtra(EXTRA_OPERATION, message));
    }

    private static void send(Context context, Intent intent) {
        context.sendBroadcast(intent.setPackage(context.getPackageName()).addCategory(context.getPackageName()));
    }
}
