/*
 * Settings screen that opens agreement, help and notification pages, clears cached data, checks
 * for a newer app build, and lets the user log out or delete the account. Most row taps go through
 * RxView streams that are throttled to one event per second and registered with addDisposable,
 * while exit and cache clearing use plain listeners. Version checks and account deletion go
 * through VersionPresenter with SimpleCallBack objects, whose toasts are posted with
 * runOnUiThread. Logging out and a successful deletion both end in LoginUtils.set_up_status.
 */
package com.mitara.pro.activity.mine

import android.annotation.SuppressLint
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.azhon.appupdate.utils.ApkUtil
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.jakewharton.rxbinding2.view.RxView
import com.mivalio.common.widget.super_view.SuperButton
import com.mivalio.progect.base.BaseActivity
import com.mitara.pro.R
import com.mitara.pro.SYCGlideModule
import com.mitara.pro.activity.WebViewActivity
import com.mitara.pro.bean.VersionBean
import com.mitara.pro.dialog.DialogComm
import com.mitara.pro.http.BaseUrl
import com.mitara.pro.presenter.VersionPresenter
import com.mitara.pro.utils.DataCleanManager
import com.mitara.pro.utils.LoginUtils
import com.mitara.pro.utils.VersionUtils
import com.zhouyou.http.EasyHttp
import com.zhouyou.http.callback.SimpleCallBack
import com.zhouyou.http.exception.ApiException
import java.io.File
import java.util.concurrent.TimeUnit

class SettingActivity : BaseActivity<VersionPresenter>() {


    override fun initView() {
        findViewById<ImageView>(R.id.title_left_view).setOnClickListener { finish() }
        // Reading the cache size is wrapped, so a failure only logs the stack trace and leaves the
        // label as it was laid out.
        try {
            findViewById<TextView>(R.id.tv_cache).text = DataCleanManager.getCacheSize(cacheDir)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        findViewById<TextView>(R.id.tv_version).text = "当前版本v1.0.4"
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels any request held by the VersionUtils singleton once this screen is destroyed.
        VersionUtils.getInstance().cancelRequest()
    }

    override fun setTitle() {
        findViewById<TextView>(R.id.title_name).run {
            text = getString(R.string.my_setting)
        }
        findViewById<ImageView>(R.id.title_left_view).setImageResource(R.mipmap.icon_return_black)
    }

    override fun createPresenter(): VersionPresenter {
        return VersionPresenter()
    }

    override fun getLayoutId() = R.layout.activity_setting

    override fun initData() {
    }

    @SuppressLint("SetTextI18n")
    override fun initListener() {
        findViewById<SuperButton>(R.id.sb_exit).setOnClickListener {
            LoginUtils.set_up_status()
        }
        // throttleFirst passes only the first click in each one-second window, so a quick double
        // tap opens one page instead of two; the same pattern guards the rows below.
        addDisposable(RxView.clicks(findViewById<RelativeLayout>(R.id.layout_yhxy))
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe {
                    WebViewActivity.startActivity("用户协议", BaseUrl.h5_yhxy)
                })
        addDisposable(RxView.clicks(findViewById<RelativeLayout>(R.id.layout_ysxy))
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe {
                    WebViewActivity.startActivity("隐私协议", BaseUrl.h5_agreement)
                })
        addDisposable(RxView.clicks(findViewById<RelativeLayout>(R.id.layout_cjwt))
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe {
                    WebViewActivity.startActivity("常见问题", BaseUrl.h5_cjwt)
                })
        addDisposable(RxView.clicks(findViewById<RelativeLayout>(R.id.layout_msg_alert))
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe {
                    ActivityUtils.startActivity(MessageAlertActivity::class.java)
                })
        addDisposable(RxView.clicks(findViewById<RelativeLayout>(R.id.layout_check_version))
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe {
                    check_version()
                })
        findViewById<TextView>(R.id.tv_cache).setOnClickListener {
            // Clears the http folder under cacheDir, the internal cache, Glide's memory cache and
            // EasyHttp's cache, then sets the label to 0MB directly instead of measuring the cache
            // again.
            FileUtils.delete(File(applicationContext.cacheDir, "http"))
            DataCleanManager.cleanInternalCache(this)
            SYCGlideModule.clearMemoryCache(this)
            EasyHttp.clearCache()
            findViewById<TextView>(R.id.tv_cache).text = "0MB"
            ToastUtils.showLong("清除成功")
        }
        addDisposable(RxView.clicks(findViewById<RelativeLayout>(R.id.layout_written_off))
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe {
                    // Account deletion waits for the confirmation dialog, which is given
                    // written_off as its click listener.
                    DialogComm(this, StringUtils.getString(R.string.logout_tip), View.OnClickListener {
                        written_off()
                    })

                })
    }

    override fun onRetryBtnClick() {
    }

    override fun useLoadSir(): Boolean {
        return false
    }

    /**
     * 检查版本
     */
    private fun check_version() {
        // Errors show the exception message; if the exception is null, the toast reads "null",
        // because toString is called on the null-safe result.
        presenter.check_version(object : SimpleCallBack<VersionBean>() {
            override fun onError(e: ApiException?) {
                runOnUiThread {
                    ToastUtils.showLong(e?.message.toString())
                }
            }

            override fun onSuccess(result: VersionBean?) {
                // A null result does nothing. Otherwise the server's versionCode is compared with
                // the installed one: a server value of 5 against an installed 4 hands the update
                // data to VersionUtils, while 4 against 4 only shows the already-latest toast.
                result?.let {
                    if (it.versionCode > ApkUtil.getVersionCode(this@SettingActivity)) {
                        VersionUtils.getInstance().setUpdateApp(this@SettingActivity,
                            it.updateUrl, it.versionCode,
                            it.versionName, it.updateInfo, it.updateMethod, null)

                    } else {
                        runOnUiThread {
                            ToastUtils.showLong("当前已是最新版本")
                        }
                    }
                }
            }
        })
    }

    /**
     * 注销账号
     */
    fun written_off() {
        // On success this runs the same LoginUtils.set_up_status call as the exit button; on error
        // the message is toasted on the UI thread.
        presenter.written_off(object : SimpleCallBack<Any>() {
            override fun onError(e: ApiException?) {
                runOnUiThread {
                    ToastUtils.showLong(e?.message.toString())
                }
            }

            override fun onSuccess(result: Any?) {
                LoginUtils.set_up_status()
            }
        })
    }

}
