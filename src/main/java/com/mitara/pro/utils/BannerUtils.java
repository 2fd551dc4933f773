/*
 * Sets up ConvenientBanner carousels in two forms. The first shows BannerBean items, and a tap
 * opens WebViewActivity with the item's link. The second shows image strings, and a tap opens
 * PicturePreviewActivity with every image and the tapped position. Both methods follow the same
 * order. They set pages through a holder creator that binds a layout, then add indicator dots
 * centred horizontally, then attach the click listener. Last, they turn auto-scrolling and dots on
 * only when there is more than one page.
 */
package com.mitara.pro.utils;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.blankj.utilcode.util.ActivityUtils;
import com.mitara.pro.R;
import com.mitara.pro.activity.PicturePreviewActivity;
import com.mitara.pro.activity.WebViewActivity;
import com.mitara.pro.adapter.holder_view.HomeBannerHolderView;
import com.mitara.pro.adapter.holder_view.ProfileBannerHolderView;
import com.mitara.pro.bean.BannerBean;

import java.util.ArrayList;
import java.util.List;

public class BannerUtils {

    public static void initActive(ConvenientBanner activeBanner, List<BannerBean> dataList) {
        // A null or empty list hides the banner and skips all setup. A non-empty list sets it
        // visible again, so a banner that was hidden earlier reappears when it gets data.
        if (dataList == null || dataList.size() == 0) {
            activeBanner.setVisibility(View.GONE);
            return;
        }
        activeBanner.setVisibility(View.VISIBLE);
        //设置图片集合
        activeBanner.setPages(new CBViewHolderCreator() {
            @Override
            public Holder<BannerBean> createHolder(View itemView) {
                return new HomeBannerHolderView(itemView);
            }

            @Override
            public int getLayoutId() {
                return R.layout.item_banner_active;
            }
        }, dataList);
        //设置指示器
        activeBanner.setPageIndicator(new int[]{R.drawable.banner_oval_dot_unselect, R.drawable.banner_oval_dot_select});
        activeBanner.setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL);
        activeBanner.setPointViewVisible(true);
        // A tap on an item with no link does nothing. A missing title is passed on as an empty
        // string, so the web page is still opened.
        activeBanner.setOnItemClickListener(position -> {
            String linkAddress = dataList.get(position).getLinkAddress();
            if (!TextUtils.isEmpty(linkAddress)) {
                String title = dataList.get(position).getTitle();
                if (TextUtils.isEmpty(title)) {
                    title = "";
                }
                WebViewActivity.Companion.startActivity(title,linkAddress);
            }
        });
        // This overrides the dot visibility set above. One page hides the dots and stops turning,
        // because there is nothing to scroll to.
        if (dataList.size() > 1) {
            activeBanner.setPointViewVisible(true);
            //开始滚动
            activeBanner.startTurning();
        } else {
            activeBanner.setPointViewVisible(false);
            //停止翻页
            activeBanner.stopTurning();
        }
    }


    public static void initProfileBanner(ConvenientBanner activeBanner, List<String> dataList) {
        // Unlike initActive, dataList must not be null, since size() is called on it directly. An
        // empty list returns without hiding the banner or changing its visibility.
        if (dataList.size() == 0) {
            return;
        }

        //设置图片集合
        activeBanner.setPages(new CBViewHolderCreator() {
            @Override
            public Holder<String> createHolder(View itemView) {
                return new ProfileBannerHolderView(itemView);
            }

            @Override
            public int getLayoutId() {
                return R.layout.item_banner_img;
            }
        }, dataList);
        //设置指示器
        activeBanner.setPageIndicator(new int[]{R.drawable.banner_oval_dot_unselect, R.drawable.banner_oval_dot_select});
        activeBanner.setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL);
        activeBanner.setPointViewVisible(true);
        activeBanner.setOnItemClickListener(position -> {
            // The list is copied into an ArrayList because Bundle.putStringArrayList accepts only
            // ArrayList.
            ArrayList<String> arrayList = new ArrayList<>();
            arrayList.addAll(dataList);
            Bundle bundle = new Bundle();
            bundle.putStringArrayList("images", arrayList);
            bundle.putInt("position", position);
            ActivityUtils.startActivity(bundle, PicturePreviewActivity.class);
        });
        // With exactly one image, the dots are hidden and turning stops. With two or more, the
        // dots show and auto-scrolling starts.
        if (dataList.size() == 1) {
            activeBanner.setPointViewVisible(false);
            //停止翻页
            activeBanner.stopTurning();
        } else {
            //开始滚动
            activeBanner.setPointViewVisible(true);
            activeBanner.startTurning();
        }
    }
}
