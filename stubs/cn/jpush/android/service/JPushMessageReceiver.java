// Stand-in for JPush's JPushMessageReceiver: the app subclasses it to hear the service's answers; it hands
// an alias answer (see JPushInterface) to onAliasOperatorResult.
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushMessage;

public abstract class JPushMessageReceiver extends BroadcastReceiver {
    private static final String EXTRA_OPERATION = "cn.jpush.android.OPERATION";

    @Override
    public void onReceive(Context context, Intent intent) {
        Object message = intent.getSerializableExtra(EXTRA_OPERATION);
        if (message instanceof JPushMessage) {
            onAliasOperatorResult(context, (JPushMessage) message);
        }
    }

    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
    }
}
