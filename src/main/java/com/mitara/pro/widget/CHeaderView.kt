/*
 * Home header that shows a top banner, optional hot and recommended sections, and a center banner.
 * initData is the entry point: it stores the dialog and the presenter, requests the top banner,
 * picks the hot and recommended tab ids from the tab list, inflates and loads each section whose
 * id was found, then requests the center banner. Banner results arrive asynchronously and are
 * applied on the UI thread, so the two banners may fill in either order.
 */
package com.mitara.pro.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewStub
import android.widget.LinearLayout

import com.bigkoo.convenientbanner.ConvenientBanner
import com.blankj.utilcode.util.ThreadUtils
import com.mitara.pro.R
import com.mitara.pro.bean.BannerBean
import com.mitara.pro.bean.HomeTabBean
import com.mitara.pro.presenter.BannerPresenter
import com.mitara.pro.presenter.IndexPresenter
import com.mitara.pro.utils.BannerUtils
import com.zhouyou.http.callback.SimpleCallBack
import com.zhouyou.http.exception.ApiException
import com.zhouyou.http.subsciber.IProgressDialog

class CHeaderView : LinearLayout {
    private val bannerPresenter by lazy { BannerPresenter() }

    private var vsHotView: HomeHotView? = null
    private var vsRecomView: HomeRecomView? = null

    var hotTabId: Int = 0
    var recomTabId: Int = 0

    /**
     * These are set only by initData. initHotView and initRecomView read both, so either one run
     * earlier would throw an uninitialized-property exception.
     */
    private lateinit var mProgressDialog: IProgressDialog
    private lateinit var presenter: IndexPresenter

    constructor(context: Context?) : this(context, null)

    private fun initHotView() {
        // A ViewStub can be inflated only once, so the inflated view is kept here and in
        // initRecomView, and later calls only reload it with the current tab id.
        if (vsHotView == null){
            vsHotView = findViewById<ViewStub>(R.id.vs_active_hot).inflate() as HomeHotView?
            vsHotView?.query_user_custom(presenter, hotTabId, mProgressDialog)
        }else{
            vsHotView?.query_user_custom(presenter, hotTabId, mProgressDialog)
        }
    }

    private fun initRecomView() {
        if (vsRecomView == null){
            vsRecomView = findViewById<ViewStub>(R.id.vs_active_recom).inflate() as HomeRecomView?
            vsRecomView?.query_user_custom(presenter, recomTabId, mProgressDialog)
        }else{
            vsRecomView?.query_user_custom(presenter, recomTabId, mProgressDialog)
        }
    }

    private fun query_bannerTop(){
        // Banner failures are ignored, leaving that banner empty or as it was.
        bannerPresenter.query_banner(1, 1, object :SimpleCallBack<List<BannerBean>>(){
            override fun onSuccess(bannerList: List<BannerBean>?) {
                ThreadUtils.runOnUiThread {
                    BannerUtils.initActive(findViewById<ConvenientBanner>(R.id.bannerTop), bannerList)
                }
            }

            override fun onError(e: ApiException?) {}

        })
    }

    private fun query_bannerCenter(){
        bannerPresenter.query_banner(1, 2, object :SimpleCallBack<List<BannerBean>>(){
            override fun onSuccess(bannerList: List<BannerBean>?) {
                ThreadUtils.runOnUiThread {
                    BannerUtils.initActive(findViewById<ConvenientBanner>(R.id.bannerCenter), bannerList)
                }
            }

            override fun onError(e: ApiException?) {}
        })
    }

    fun initData(tabList: MutableList<HomeTabBean>?, progressDialog: IProgressDialog, presenter: IndexPresenter) {
        this.mProgressDialog = progressDialog
        this.presenter = presenter

        query_bannerTop()
        tabList?.forEach {
            // Type 2 sets the hot id and type 3 sets the recommended id; if a type appears more
            // than once, the last tab wins. The ids are not reset between calls, so an id from an
            // earlier list stays if a new list lacks that type.
            when (it.type) {
                2 -> {
                    hotTabId = it.tabId
                }
                3 -> {
                    recomTabId = it.tabId
                }
                else -> {
                }
            }
        }

        // 0 means no matching tab was found, so that section's stub stays uninflated.
        if (hotTabId != 0) {
            initHotView()
        }

        if (recomTabId != 0) {
            initRecomView()
        }
        query_bannerCenter()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.layout_header_c, this)
    }

    /**
     * These constructors do not inflate layout_header_c, which the stub and banner lookups in
     * initData depend on.
     */
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)
}
