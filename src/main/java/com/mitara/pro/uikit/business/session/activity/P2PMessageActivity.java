/*
 * Hosts a one-to-one chat. showChat reads the peer account, the customization and the optional
 * anchor from the intent, sets the title and background, and puts a fresh MessageFragment into the
 * container. A new intent rebuilds the chat the same way, while a recreated activity keeps the
 * restored fragment. Back presses and activity results go to the fragment first, and results also
 * go to the customization.
 */
package com.mitara.pro.uikit.business.session.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.mitara.pro.R;
import com.mitara.pro.uikit.api.model.session.SessionCustomization;
import com.mitara.pro.uikit.business.session.fragment.MessageFragment;
import com.mitara.pro.uikit.business.uinfo.UserInfoHelper;


/**
 * The one-to-one chat screen: a title bar over MessageFragment. Extras: "account" (who to chat
 * with), "customization" (SessionCustomization) and "anchor" (IMMessage, may be absent).
 */
public class P2PMessageActivity extends AppCompatActivity {

    /**
     * Null until showChat runs or the restored fragment is found; back and result handling both
     * check for that.
     */
    private MessageFragment messageFragment;

    private SessionCustomization customization;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nim_message_activity);
        findViewById(R.id.title_left_view).setOnClickListener(v -> onBackPressed());
        // On recreation the fragment manager brings the fragment back by itself, so it is only
        // looked up here and the customization is re-read from the intent.
        if (savedInstanceState == null) {
            showChat();
        } else {
            messageFragment = (MessageFragment) getSupportFragmentManager().findFragmentById(R.id.message_fragment_container);
            customization = (SessionCustomization) getIntent().getSerializableExtra("customization");
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent comes first so showChat reads the new extras; replace then swaps out the
        // previous chat's fragment.
        setIntent(intent);
        showChat();
    }

    private void showChat() {
        Intent intent = getIntent();
        String account = intent.getStringExtra("account");
        customization = (SessionCustomization) intent.getSerializableExtra("customization");
        ((TextView) findViewById(R.id.title_name)).setText(UserInfoHelper.getUserTitleName(account));
        // A backgroundColor of 0 leaves the container's own background.
        if (customization != null && customization.backgroundColor != 0) {
            findViewById(R.id.message_fragment_container).setBackgroundColor(customization.backgroundColor);
        }

        Bundle arguments = new Bundle();
        arguments.putString("account", account);
        arguments.putSerializable("type", SessionTypeEnum.P2P);
        // The anchor may be absent, in which case null is stored.
        arguments.putSerializable("anchor", intent.getSerializableExtra("anchor"));
        arguments.putSerializable("customization", customization);
        messageFragment = new MessageFragment();
        messageFragment.setArguments(arguments);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.message_fragment_container, messageFragment)
                .commit();
    }

    @Override
    public void onBackPressed() {
        // If the fragment handles the back press, the activity stays open.
        if (messageFragment != null && messageFragment.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results go to the fragment first, then to the customization, and each receiver is
        // skipped while it is null.
        if (messageFragment != null) {
            messageFragment.onActivityResult(requestCode, resultCode, data);
        }
        if (customization != null) {
            customization.onActivityResult(this, requestCode, resultCode, data);
        }
    }
}
