/*
 * Overlays a horizontal ProgressBar on a WebView and drives it from the page-load progress
 * reported to its WebChromeClient.
 */
package com.mitara.pro.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.AbsoluteLayout
import android.widget.ProgressBar

/**
 * A WebView with a thin loading bar along its top edge, hidden once the page has loaded.
 */
class ProgressWebView(context: Context, attrs: AttributeSet?) : WebView(context, attrs) {

    private val progressBar = ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal)

    init {
        progressBar.max = 100
        @Suppress("DEPRECATION")
        addView(progressBar, AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.MATCH_PARENT, 6, 0, 0))
        // Setting another WebChromeClient later replaces this one, and the bar stops updating.
        webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                progressBar.progress = newProgress
                progressBar.visibility = if (newProgress >= 100) View.GONE else View.VISIBLE
                super.onProgressChanged(view, newProgress)
            }
        }
    }
}
