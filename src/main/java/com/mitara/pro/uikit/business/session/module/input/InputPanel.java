/*
 * Builds the chat's bottom bar from a Container, its view and a list of actions. It keeps the text
 * box, the send and "+" buttons, the action grid, the reply label and the gift flag in step.
 * Typing flips which button shows, and sending hands a text message to the container's proxy.
 * Activity results return to an action through the position packed into the request code, and
 * reload swaps in a new chat's container.
 */
package com.mitara.pro.uikit.business.session.module.input;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.blankj.utilcode.util.KeyboardUtils;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.mitara.pro.R;
import com.mitara.pro.uikit.SessionHelper;
import com.mitara.pro.uikit.business.session.actions.BaseAction;
import com.mitara.pro.uikit.business.session.module.Container;

import java.util.List;

/**
 * The chat's input bar: a text box with a send button, the "+" panel of actions, the reply
 * being written and the gift button's state.
 */
public class InputPanel {

    public interface PannelCallBack {
        void onGiftCallBack(boolean isShowGift);
    }

    /**
     * Not final because reload replaces it; the listeners read this field when they fire, so they
     * follow the current chat.
     */
    private Container container;

    private final View view;

    private final List<BaseAction> actions;

    private final EditText messageEditText;

    private final View sendMessageButton;

    private final View moreFunctionButton;

    private final ViewGroup actionsLayout;

    private final TextView replyInfo;

    /**
     * Null when no reply is pending; a tap on the reply label clears it.
     */
    private IMMessage replyMessage;

    private boolean isGiftShow;

    private PannelCallBack giftCallBack;

    @SuppressLint("ClickableViewAccessibility")
    public InputPanel(Container container, View view, List<BaseAction> actions) {
        this.container = container;
        this.view = view;
        this.actions = actions;
        messageEditText = view.findViewById(R.id.editTextMessage);
        sendMessageButton = view.findViewById(R.id.buttonSendMessage);
        moreFunctionButton = view.findViewById(R.id.buttonMoreFuntionInText);
        actionsLayout = view.findViewById(R.id.actionsLayout);
        replyInfo = view.findViewById(R.id.replyInfo);

        // A touch on the text box hides the grid and tells the proxy the bar expanded; returning
        // false lets the EditText still handle the touch.
        messageEditText.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                actionsLayout.setVisibility(View.GONE);
                this.container.proxy.onInputPanelExpand();
            }
            return false;
        });
        messageEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                resetFuntionButtonInInputBar();
            }
        });
        sendMessageButton.setOnClickListener(v -> onTextMessageSendButtonPressed());
        moreFunctionButton.setOnClickListener(v -> toggleActionPanel());
        replyInfo.setOnClickListener(v -> resetReplyMessage());
        initActions();
        resetFuntionButtonInInputBar();
    }

    private void initActions() {
        // Cleared first so reload does not add a second set of tiles.
        actionsLayout.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(view.getContext());
        for (int i = 0; i < actions.size(); i++) {
            BaseAction action = actions.get(i);
            // Each action gets its position and the current chat before its tile can be clicked;
            // the position is what onActivityResult looks up.
            action.setIndex(i);
            action.setContainer(container);
            TextView item = (TextView) inflater.inflate(R.layout.nim_actions_item, actionsLayout, false);
            item.setText(action.getTitleId());
            item.setCompoundDrawablesWithIntrinsicBounds(0, action.getIconResId(), 0, 0);
            item.setOnClickListener(v -> action.onClick());
            actionsLayout.addView(item);
        }
    }

    private void onTextMessageSendButtonPressed() {
        String text = messageEditText.getText().toString();
        // an empty or blank message is not sent
        if (TextUtils.isEmpty(text.trim())) {
            return;
        }
        // Only the check trims: "  hi " is sent as typed, while "   " is dropped.
        IMMessage textMessage = MessageBuilder.createTextMessage(container.account, container.sessionType, text);
        // The box is cleared only when the proxy accepts the message, so a refused send keeps what
        // was typed.
        if (container.proxy.sendMessage(textMessage)) {
            messageEditText.setText("");
        }
    }

    private void toggleActionPanel() {
        if (actionsLayout.getVisibility() == View.VISIBLE) {
            actionsLayout.setVisibility(View.GONE);
            return;
        }
        // Opening the grid first hides the keyboard, and asks the gift panel's owner to close it
        // if it is open.
        KeyboardUtils.hideSoftInput(messageEditText);
        if (isGiftShow && giftCallBack != null) {
            giftCallBack.onGiftCallBack(false);
        }
        actionsLayout.setVisibility(View.VISIBLE);
        container.proxy.onInputPanelExpand();
    }

    /**
     * Records whether the gift panel is open above the bar; the action panel closes when it opens,
     * and the callback closes the gift panel when the action panel opens.
     */
    public void switchGift(boolean isShowGift, PannelCallBack callBack) {
        isGiftShow = isShowGift;
        giftCallBack = callBack;
        // The gift button may be absent from the layout; when present, its selected state follows
        // the gift panel.
        View giftButton = view.findViewById(R.id.gift_button);
        if (giftButton != null) {
            giftButton.setSelected(isShowGift);
        }
        if (isShowGift) {
            actionsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Closes the action panel and the keyboard.
     *
     * @return whether the action panel was open
     */
    public boolean collapse(boolean immediately) {
        // Read before hiding, so the result tells whether the grid was open; the keyboard is
        // hidden either way.
        boolean respond = actionsLayout.getVisibility() == View.VISIBLE;
        actionsLayout.setVisibility(View.GONE);
        KeyboardUtils.hideSoftInput(messageEditText);
        return respond;
    }

    /**
     * Shows the send button while there is text, else the "+" button.
     */
    public void resetFuntionButtonInInputBar() {
        boolean hasText = !TextUtils.isEmpty(messageEditText.getText().toString().trim());
        sendMessageButton.setVisibility(hasText ? View.VISIBLE : View.GONE);
        // Example: text "ok" shows send and hides "+"; blank text hides send and shows "+" only if
        // there is at least one action.
        moreFunctionButton.setVisibility(hasText || actions.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * This bar records no voice, so it is never recording.
     */
    public boolean isRecording() {
        return false;
    }

    public IMMessage getReplyMessage() {
        return replyMessage;
    }

    public void setReplyMessage(IMMessage replyMessage) {
        this.replyMessage = replyMessage;
        replyInfo.setText("回复: " + SessionHelper.getMsgDigest(replyMessage));
        replyInfo.setVisibility(View.VISIBLE);
        messageEditText.requestFocus();
    }

    public void resetReplyMessage() {
        replyMessage = null;
        replyInfo.setVisibility(View.GONE);
    }

    public void reload(Container container) {
        this.container = container;
        // The new container is stored before initActions so each action is handed the new chat;
        // the old reply and any open grid are dropped.
        resetReplyMessage();
        initActions();
        collapse(true);
    }

    public void onPause() {
        KeyboardUtils.hideSoftInput(messageEditText);
    }

    public void onDestroy() {
        giftCallBack = null;
    }

    /**
     * Hands a result to the action that asked for it (its place is in the request code).
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Bits 8 to 15 of the request code, read as signed, hold the action's position plus one,
        // and the low byte holds its own code. Example: 0x0203 gives 0x02030000 >> 24 = 2, so
        // action 1 gets code 3. Zero means no action, and a byte above 0x7F turns negative and is
        // rejected.
        int index = (requestCode << 16) >> 24;
        if (index != 0) {
            index--;
            if (index < 0 || index >= actions.size()) {
                return;
            }
            actions.get(index).onActivityResult(requestCode & 0xff, resultCode, data);
        }
    }
}
