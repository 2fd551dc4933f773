/*
 * Hosts MainFragment as the root screen and sends notification taps to a chat session. The launch
 * intent goes through parseNotifyIntent from initData, and later intents go through it from
 * onNewIntent. When the notification carries a message list with at most one entry, account state
 * 1 opens a P2P session unless a call or P2P message screen is in front, and state 2 shows a
 * frozen-account toast. Leaving by back needs two presses within EXIT_TIME milliseconds.
 */
package com.mitara.pro.activity.main

import android.content.Intent
import android.widget.Toast
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ToastUtils
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.mivalio.progect.base.BaseActivity
import com.mitara.pro.R
import com.mitara.pro.activity.agora.VideoChatViewActivity
import com.mitara.pro.activity.agora.VoiceChatViewActivity
import com.mitara.pro.activity.fragment.MainFragment
import com.mitara.pro.base.BasePresenter
import com.mitara.pro.helper.PreferenceHelper
import com.mitara.pro.uikit.SessionHelper
import com.mitara.pro.uikit.business.session.activity.P2PMessageActivity

class MainActivity : BaseActivity<BasePresenter>() {

    var currentItem = 0
    //退出时间
    var lastTime: Long = 0
    /**
     * Window in milliseconds within which a second back press leaves the screen.
     */
    val EXIT_TIME = 2000


    override fun setTitle() {
    }

    override fun initView() {
        // If a MainFragment is already present, for example one restored after recreation, it is
        // kept and no second one is added.
        if(findFragment(MainFragment::class.java) == null){
            loadRootFragment(R.id.fl_container, MainFragment.newInstance(currentItem))
        }
    }

    override fun initListener() {
    }

    override fun initData() {
        parseNotifyIntent(intent)
    }

    override fun onRetryBtnClick() {
    }
    override fun onBackPressedSupport() {
        // lastTime starts at 0, so the first press always shows the toast. After a press at t, a
        // press at t+1500 is within 2000 and goes back. A press at t+2500 shows the toast again
        // and restarts the window.
        if (System.currentTimeMillis() - lastTime > EXIT_TIME) {
            Toast.makeText(applicationContext, "再按一次退出", Toast.LENGTH_SHORT).show()
            lastTime = System.currentTimeMillis()
        } else {
            super.onBackPressedSupport()
        }
    }
    private fun parseNotifyIntent(intent : Intent?) {
        if (intent == null) {
            return
        }
        if (intent.extras == null) {
            return
        }
        if (intent.hasExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT")) {
            // While a voice or video call screen is anywhere in the stack, the notification is
            // ignored.
            if (ActivityUtils.isActivityExistsInStack(VoiceChatViewActivity::class.java) ||ActivityUtils.isActivityExistsInStack(
                    VideoChatViewActivity::class.java
                )
            ) {
                return
            }
            // A null list or one with more than one message does nothing. Otherwise the first
            // message's session id is used.
            val messages = intent.getSerializableExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT") as ArrayList<IMMessage>?
            if (messages == null || messages.size > 1) {
            } else {
                if (PreferenceHelper.accountState() == 1) {
                    if (ActivityUtils.getTopActivity() is VideoChatViewActivity
                        || ActivityUtils.getTopActivity() is VoiceChatViewActivity
                    ) {
                        return
                    }
                    if (ActivityUtils.getTopActivity() is P2PMessageActivity) {
                        return
                    }
                    SessionHelper.startP2PSession(this, messages[0].getSessionId())
                    // Replacing the stored intent with an empty one means that if it is parsed
                    // again, parsing stops at the extras check and the session is not reopened.
                    setIntent(Intent())
                } else if (PreferenceHelper.accountState() == 2) {
                    ToastUtils.showShort(this@MainActivity.getString(R.string.tip_account_frozen))
                }
            }
        }
    }

    override fun useLoadSir(): Boolean = false

    override fun getLayoutId(): Int = R.layout.activity_main

    /**
     * Intents delivered to an existing instance go through the same notification handling as the
     * launch intent.
     */
    override fun onNewIntent(intent : Intent?) {
        super.onNewIntent(intent)
        parseNotifyIntent(intent)
    }

    override fun createPresenter(): BasePresenter? = null
}
