/*
 * Header layout that fills its top banner from a server request. query_bannerTop is public and is
 * not called inside the class, so the owner must trigger it after the view is built.
 */
package com.mitara.pro.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout

import com.bigkoo.convenientbanner.ConvenientBanner
import com.blankj.utilcode.util.ThreadUtils
import com.mitara.pro.R
import com.mitara.pro.bean.BannerBean
import com.mitara.pro.presenter.BannerPresenter
import com.mitara.pro.utils.BannerUtils
import com.zhouyou.http.callback.SimpleCallBack
import com.zhouyou.http.exception.ApiException

class BHeaderView : LinearLayout {
    private val bannerPresenter by lazy { BannerPresenter() }

    constructor(context: Context?) : this(context, null)


    fun query_bannerTop(){
        bannerPresenter.query_banner(1, 1, object :SimpleCallBack<List<BannerBean>>(){
            override fun onSuccess(bannerList: List<BannerBean>?) {
                ThreadUtils.runOnUiThread {
                    // The banner list is applied on the UI thread. A failed request is ignored, so
                    // the banner is left as it was.
                    BannerUtils.initActive(findViewById<ConvenientBanner>(R.id.bannerTop), bannerList)
                }
            }

            override fun onError(e: ApiException?) {
            }

        })
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.layout_header_b, this)
    }

    /**
     * These two constructors do not inflate layout_header_b, which is the layout query_bannerTop
     * searches for bannerTop.
     */
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)
}
