/*
 * Shows a full-screen, swipeable preview of the image paths passed in the launching intent,
 * starting at a chosen index, with a "current/total" counter. BaseActivity's setup chain drives
 * it: setTitle sets the fullscreen flag, initView reads the "images" list and "position" extras
 * and finishes when there are no images, initData attaches a SimpleFragmentAdapter and jumps to
 * the start page, and initListener keeps the counter in step with paging. The back arrow and the
 * back callback both just close the screen.
 */
package com.mitara.pro.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.luck.picture.lib.widget.PreviewViewPager;
import com.mivalio.progect.base.BaseActivity;
import com.mitara.pro.R;
import com.mitara.pro.adapter.SimpleFragmentAdapter;
import com.mitara.pro.base.BasePresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * @description:  图片预览
 */

@SuppressLint("SetTextI18n")
public class PicturePreviewActivity extends BaseActivity<BasePresenter> implements SimpleFragmentAdapter.OnCallBackActivity {
    public PreviewViewPager viewPager;
    public TextView tv_number;
    public int position;
    public List<String> images = new ArrayList<>();
    public SimpleFragmentAdapter mAdapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_picture_preview;
    }

    @Override
    public BasePresenter createPresenter() {
        // Returning null leaves presenter null, so BaseActivity.onDestroy skips cancelRequest.
        return null;
    }

    @Override
    public void setTitle() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public void onRetryBtnClick() {

    }

    @Override
    public boolean useLoadSir() {
        return false;
    }

    @Override
    public void initView() {
        viewPager = findViewById(R.id.preview_pager);
        tv_number = findViewById(R.id.tv_number);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            images = extras.getStringArrayList("images");
            position = extras.getInt("position", 0);
        }
        // A missing extras bundle or a missing "images" key leaves null here, and an empty list
        // lets the size check below close the screen instead of failing.
        if (images == null) {
            images = new ArrayList<>();
        }
        if (images.size() == 0) {
            finish();
        }
    }

    @Override
    public void initData() {
        initViewPageAdapterData();
    }

    @Override
    public void initListener() {
        findViewById(R.id.iv_black).setOnClickListener(v -> finish());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Pages are zero-based, so selecting index 2 of 5 images shows "3/5".
                tv_number.setText((position + 1) + "/" + images.size());
            }
        });
    }

    private void initViewPageAdapterData() {
        tv_number.setText((position + 1) + "/" + images.size());
        mAdapter = new SimpleFragmentAdapter(images, this);
        viewPager.setAdapter(mAdapter);
        viewPager.setCurrentItem(position);
    }

    @Override
    public void onActivityBackPressed() {
        finish();
    }
}
