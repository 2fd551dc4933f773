/*
 * Hosts a web page that other screens open with a title and URL, either for a result or not.
 * setTitle copies both extras into fields, initView sets up the ProgressWebView and installs
 * MyWebViewClient, and initData loads the URL, so the fields must be filled before the other two
 * read them. MyWebViewClient routes each navigation: payment-app links go to an external app, the
 * pay-return address ends the screen with result 200, web links load in place, and all other
 * schemes are swallowed. Pause and resume are forwarded to the WebView so its timers stop while
 * hidden.
 */
package com.mitara.pro.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.net.http.SslError
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.LogUtils
import com.mivalio.progect.base.BaseActivity
import com.mitara.pro.R
import com.mitara.pro.base.BasePresenter
import com.mitara.pro.dialog.DialogComm2
import com.mitara.pro.http.BaseUrl
import com.mitara.pro.utils.SysUtils
import com.mitara.pro.widget.ProgressWebView

class WebViewActivity : BaseActivity<BasePresenter>() {
    /**
     * Filled from the intent in setTitle; a null or empty title leaves the layout's own title text
     * unchanged.
     */
    @JvmField var title: String? = null
    var url: String? = null


    companion object {
        /**
         * Uses request code 200 so the caller can receive the result 200 that is set when the page
         * reaches the pay-return address.
         */
        fun startActivity(
            fromActivity: Activity,
            title: String,
            url: String
        ) {
            val bundle = Bundle()
            bundle.putString("title", title)
            bundle.putString("url", url)
            ActivityUtils.startActivityForResult(
                bundle,
                fromActivity,
                WebViewActivity::class.java,
                200
            )
        }


        /**
         * Starts without asking for a result, so the pay-return result is not delivered back to
         * any caller.
         */
        fun startActivity(
            title: String,
            url: String
        ) {
            val bundle = Bundle()
            bundle.putString("title", title)
            bundle.putString("url", url)
            ActivityUtils.startActivity(
                bundle,
                WebViewActivity::class.java
            )
        }
    }

    override fun initData() {
        // With no url extra, url.toString() yields the text "null", and that text is what gets
        // loaded.
        findViewById<ProgressWebView>(R.id.webView).loadUrl(url.toString())
    }

    override fun initListener() {
        findViewById<ImageView>(R.id.title_left_view).setOnClickListener {
            finish()
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun initView() {
        if (!TextUtils.isEmpty(title)) {
            findViewById<TextView>(R.id.title_name).text = title
        }
        findViewById<ProgressWebView>(R.id.webView).settings.apply {
            javaScriptEnabled = true
            loadWithOverviewMode = true
            javaScriptCanOpenWindowsAutomatically = true
            @Suppress("DEPRECATION")
            useWideViewPort = true //打开页面时， 自适应屏幕
            // Every load goes to the network instead of the cache.
            cacheMode = WebSettings.LOAD_NO_CACHE
        }
        findViewById<ProgressWebView>(R.id.webView).webViewClient = MyWebViewClient()
    }

    inner class MyWebViewClient : WebViewClient() {
        override fun onReceivedSslError(
            view: WebView?,
            handler: SslErrorHandler,
            error: SslError?
        ) {
            // Any certificate error aborts the load instead of proceeding.
            handler.cancel()
        }

        override fun shouldOverrideUrlLoading(
            view: WebView?,
            request: WebResourceRequest?
        ): Boolean {
            // A null request gives the string "null", which matches no prefix below and ends in
            // the else branch, so nothing loads.
            val url = request?.url.toString()
            LogUtils.e("shouldOverrideUrlLoading  1:${request?.url}")
            when {
                // Checked before the pay-return case, so a payment-app URL that also contains the
                // pay-return address still opens the external app and does not close the screen.
                url.startsWith("alipays:") || url.startsWith("alipay") || url.startsWith("http://pay-auth.example/chat/html/authorization.html") -> {
                    if (SysUtils.checkAliPayInstalled(this@WebViewActivity)) {
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                        startActivity(intent)
                    } else {
                        DialogComm2(this@WebViewActivity, "未检测到支付客户端，请安装后重试。", "取消", "确定", listener = View.OnClickListener {})
                    }
                    return true
                }
                // Setting result 200 and finishing hands control back to the screen that used the
                // request-code-200 starter.
                url.contains(BaseUrl.getPayUri()) -> {
                    setResult(200)
                    this@WebViewActivity.finish()
                    return true
                }
                // startsWith("http") already matches https too; returning the default lets the
                // WebView load the page itself.
                url.startsWith("http") || url.startsWith("https") -> {
                    return super.shouldOverrideUrlLoading(view, request)
                }
                else -> {
                    // Returning true marks the navigation as handled, so unknown schemes load
                    // nothing.
                    return true
                }
            }
        }
    }

    override fun setTitle() {
        findViewById<ImageView>(R.id.title_left_view).setImageResource(R.mipmap.icon_return_black)
        intent.apply {
            title = this?.getStringExtra("title")
            url = this?.getStringExtra("url")
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_webview
    }

    override fun onBackPressedSupport() {
        super.onBackPressedSupport()
        if (findViewById<ProgressWebView>(R.id.webView).canGoBack()) findViewById<ProgressWebView>(R.id.webView).goBack() else finish()
    }

    override fun onPause() {
        super.onPause()
        findViewById<ProgressWebView>(R.id.webView).onPause()
        // pauseTimers affects every WebView in the process, so it must be matched by the
        // resumeTimers call in onResume.
        findViewById<ProgressWebView>(R.id.webView).pauseTimers()
    }

    override fun onResume() {
        super.onResume()
        findViewById<ProgressWebView>(R.id.webView).resumeTimers()
        findViewById<ProgressWebView>(R.id.webView).onResume()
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
