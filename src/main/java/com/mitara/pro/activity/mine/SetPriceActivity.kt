/*
 * Hosts two SettingPriceFragment pages, built with arguments 1 and 2, in a ViewPager whose tabs
 * are drawn by SlidingTabLayout from the titles array. initView must set the adapter before the
 * tab layout is bound, because setViewPager builds its tabs from the pager's adapter.
 */
package com.mitara.pro.activity.mine

import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.flyco.tablayout.SlidingTabLayout
import com.mivalio.progect.base.BaseActivity
import com.mitara.pro.R
import com.mitara.pro.activity.mine.fragment.SettingPriceFragment
import com.mitara.pro.adapter.LazyPagerAdapter
import com.mitara.pro.base.BasePresenter

class SetPriceActivity : BaseActivity<BasePresenter>() {

    /**
     * Titles are paired by index with the fragments list, so their order must follow the fragment
     * arguments 1 and 2.
     */
    private val titles by lazy {
        arrayOf("视频通话", "语音通话")
    }
    lateinit var mAdapter: LazyPagerAdapter

    override fun initListener() {
        findViewById<ImageView>(R.id.title_left_view).setOnClickListener { finish() }
    }

    override fun initView() {
        val fragments = ArrayList<Fragment>()
        fragments.add(SettingPriceFragment.newInstance(1))
        fragments.add(SettingPriceFragment.newInstance(2))
        mAdapter = LazyPagerAdapter(supportFragmentManager, fragments, titles.toMutableList())
        findViewById<ViewPager>(R.id.mViewPager).apply {
            adapter = mAdapter
            // ViewPager raises any limit below 1 to 1, so with only two pages both fragments can
            // stay alive at once.
            offscreenPageLimit = 0
        }
        findViewById<SlidingTabLayout>(R.id.slidingTabLayout).setViewPager(findViewById<ViewPager>(R.id.mViewPager))
    }

    override fun setTitle() {
        findViewById<TextView>(R.id.title_name).run {
            setText("单价设置")
        }
    }
    override fun createPresenter(): BasePresenter? {
        return null
    }

    override fun getLayoutId(): Int = R.layout.activity_setting_price


    override fun initData() {
    }
    override fun onRetryBtnClick() {
    }

    override fun useLoadSir(): Boolean {
        return false
    }

}
