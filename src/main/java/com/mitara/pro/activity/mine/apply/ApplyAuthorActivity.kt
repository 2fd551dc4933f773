/*
 * Hosts a four-page application flow in a ViewPager whose pages are, in order, the info, photo,
 * video and commit fragments, and keeps the index of the shown page in position. setSteps moves
 * the pager and step_view forward together, and the page-change listener keeps position matched to
 * whatever page the pager shows. The chosen photo and video paths are stored here through
 * onPhotoFilePath and onVideoFilePath, so the commit fragment can read them when it first loads.
 */
package com.mitara.pro.activity.mine.apply

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ColorUtils
import com.mivalio.progect.base.BaseActivity
import com.mitara.pro.R
import com.mitara.pro.activity.mine.apply.fragment.ApplyAuthorCommitFragment
import com.mitara.pro.activity.mine.apply.fragment.ApplyAuthorInfoFragment
import com.mitara.pro.activity.mine.apply.fragment.ApplyAuthorPhotoFragment
import com.mitara.pro.activity.mine.apply.fragment.ApplyAuthorVideoFragment
import com.mitara.pro.adapter.LazyPagerAdapter
import com.mitara.pro.base.BasePresenter
import kotlinx.android.synthetic.main.activity_apply_for_anchor.*

/**
 * @Description: 申请主播
 */
class ApplyAuthorActivity : BaseActivity<BasePresenter>() {

    // Page indexes follow the order of the add calls in initView, so index 3 is the commit page.
    var mListFragment = ArrayList<Fragment>()
    // Zero-based index of the shown page. Both setSteps and the page listener write it.
    var position: Int = 0
    var photoFilePath: String? = null
    var videoFilePath: String? = null
    override fun useLoadSir(): Boolean {
        return false
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_apply_for_anchor
    }

    override fun setTitle() {
        title_left_view.setImageResource(R.mipmap.icon_return_white)
        title_name.text = getString(R.string.apply_author)
        title_name.setTextColor(ColorUtils.getColor(R.color.white))
        title_layouts.setBackgroundColor(ColorUtils.getColor(R.color.transparent))
    }

    override fun createPresenter(): BasePresenter? = null

    override fun initListener() {
        title_left_view.setOnClickListener {
            finish()
        }
        mViewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                this@ApplyAuthorActivity.position = position
            }
        })
    }

    override fun initView() {
        mViewPager.setScrollable(false)
        mListFragment.add(ApplyAuthorInfoFragment.newInstance())
        mListFragment.add(ApplyAuthorPhotoFragment.newInstance())
        mListFragment.add(ApplyAuthorVideoFragment.newInstance())
        mListFragment.add(ApplyAuthorCommitFragment.newInstance())
        mViewPager.adapter = LazyPagerAdapter(supportFragmentManager, mListFragment, null)
    }

    override fun initData() {
    }

    override fun setStatusBarLightMode() {
        BarUtils.setStatusBarColor(this, ColorUtils.getColor(R.color.colorAccent), true)
        BarUtils.addMarginTopEqualStatusBarHeight(title_layouts)
        BarUtils.setStatusBarLightMode(this, true)
    }

    override fun onRetryBtnClick() {
    }

    fun setSteps() {
        // Moves forward only while another step remains. With four steps, position 2 becomes 3 and
        // both the pager and step_view move to it. At 3, step_view is marked done instead and the
        // pager stays where it is.
        if (position < step_view.stepCount - 1) {
            position++
            mViewPager.currentItem = position
            step_view.go(position, true)
        } else {
            step_view.done(true)
        }
    }

    fun onPhotoFilePath(path: String?) {
        photoFilePath = path
    }

    fun onVideoFilePath(path: String?) {
        videoFilePath = path
    }


}
