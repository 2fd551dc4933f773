/*
 * Launch screen that shows the app name and logo, clears expired call order ids, then opens
 * MainActivity. On first run it waits for the user to answer the agreement dialog and stores
 * acceptance in the isFirst preference. On later runs a two-second CountDownTimer opens
 * MainActivity and finishes this screen instead.
 */
package com.mitara.pro.activity

import android.content.Intent
import android.os.CountDownTimer
import android.view.View
import android.widget.TextView
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ScreenUtils
import com.makeramen.roundedimageview.RoundedImageView
import com.mivalio.progect.base.BaseActivity
import com.mitara.pro.R
import com.mitara.pro.activity.main.MainActivity
import com.mitara.pro.base.BasePresenter
import com.mitara.pro.config.SPConfig
import com.mitara.pro.db.CallOrderIdCacheManager
import com.mitara.pro.dialog.DialogAggrement

class SplashActivity : BaseActivity<BasePresenter>() {

    private var timer: CountDownTimer? = null

    override fun setTitle() {

    }

    /**
     * Cancelling here stops onFinish from launching MainActivity after the splash has already
     * gone, for example when the user leaves within the two seconds.
     */
    override fun onDestroy() {
        super.onDestroy()
        timer?.cancel()
        timer = null
    }

    override fun initView() {
        findViewById<TextView>(R.id.tv_app_name).text = SPConfig.app_name()
        findViewById<RoundedImageView>(R.id.iv_logo).setImageResource(SPConfig.app_lunch())
    }

    override fun initListener() {
    }

    override fun setStatusBarLightMode() {
        ScreenUtils.setFullScreen(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_splash
    }

    override fun initData() {

        CallOrderIdCacheManager.deleteExpire()
        // 2000 ms in total with 1000 ms ticks; onTick does nothing, so only the finish at two
        // seconds matters. The timer is built on both paths but started only in the else branch.
        timer = object : CountDownTimer(2000, 1000) {
            override fun onFinish() {
                startActivity(Intent(this@SplashActivity, MainActivity::class.java))
                this@SplashActivity.finish()
            }

            override fun onTick(millisUntilFinished: Long) {
            }

        }
        // Defaults to true when the key is absent, so a fresh install shows the agreement; only
        // the yes button writes false.
        val isFirst = SPUtils.getInstance("isFirst").getBoolean("isFirst", true)
        if (isFirst) {
            DialogAggrement(this, onClickListener = View.OnClickListener {
                when {
                    // Declining closes the splash without opening MainActivity, and nothing is
                    // stored, so the dialog appears again on the next launch.
                    it.id == R.id.no -> {
                        this@SplashActivity.finish()
                    }
                    it.id == R.id.yes -> {
                        SPUtils.getInstance("isFirst").put("isFirst", false)
                        startActivity(Intent(this@SplashActivity, MainActivity::class.java))
                        this@SplashActivity.finish()
                    }
                }
            })
        } else {
            timer?.start()
        }
    }

    override fun onRetryBtnClick() {

    }

    override fun useLoadSir(): Boolean {
        return false
    }

    override fun createPresenter(): BasePresenter? {
        return null
    }
}
