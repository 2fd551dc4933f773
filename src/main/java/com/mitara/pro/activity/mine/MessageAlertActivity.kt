/*
 * Shows a list of phone-brand entries, each of which opens the same web page in WebViewActivity
 * under one fixed title. The entries differ only in the typeId query parameter they send. The
 * screen has no presenter and no LoadSir state, so all of its behaviour lives in initListener.
 */
package com.mitara.pro.activity.mine

import android.widget.ImageView
import android.widget.TextView
import com.mivalio.progect.base.BaseActivity
import com.mitara.pro.R
import com.mitara.pro.activity.WebViewActivity
import com.mitara.pro.base.BasePresenter
import com.mitara.pro.http.BaseUrl

class MessageAlertActivity : BaseActivity<BasePresenter>() {


    override fun initListener() {
        findViewById<ImageView>(R.id.title_left_view).setOnClickListener { finish() }
        // Each entry appends its own typeId to BaseUrl.h5_xxtx, from 0 for tv_meizu through 5 for
        // tv_other, so the six entries reach one URL that differs only in this number.
        findViewById<TextView>(R.id.tv_meizu).setOnClickListener {
            WebViewActivity.startActivity("手机设置", BaseUrl.h5_xxtx + "?typeId=0")
        }
        findViewById<TextView>(R.id.tv_xiaomi).setOnClickListener {
            WebViewActivity.startActivity("手机设置", BaseUrl.h5_xxtx + "?typeId=1")
        }
        findViewById<TextView>(R.id.tv_vivo).setOnClickListener {
            WebViewActivity.startActivity("手机设置", BaseUrl.h5_xxtx + "?typeId=2")
        }
        findViewById<TextView>(R.id.tv_oppo).setOnClickListener {
            WebViewActivity.startActivity("手机设置", BaseUrl.h5_xxtx + "?typeId=3")
        }
        findViewById<TextView>(R.id.tv_huawei).setOnClickListener {
            WebViewActivity.startActivity("手机设置", BaseUrl.h5_xxtx + "?typeId=4")
        }
        findViewById<TextView>(R.id.tv_other).setOnClickListener {
            WebViewActivity.startActivity("手机设置", BaseUrl.h5_xxtx + "?typeId=5")
        }
    }
    override fun initView() {
    }

    override fun setTitle() {
    }
    /**
     * Returning null means no presenter is created for this screen.
     */
    override fun createPresenter(): BasePresenter? {
        return null
    }

    override fun getLayoutId(): Int = R.layout.activity_message_alert


    override fun initData() {
    }
    override fun onRetryBtnClick() {
    }

    override fun useLoadSir(): Boolean {
        return false
    }

}
