/*
 * Feeds a ViewPager one PhotoView page per url in images. instantiateItem builds the page, starts
 * its Glide load and adds the page to the container. The returned view is also the page's key,
 * which isViewFromObject compares and destroyItem removes. A tap on any page calls the
 * OnCallBackActivity given to the constructor, when there is one.
 */
package com.mitara.pro.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.photoview.PhotoView;

import java.util.List;

/**
 * Zoomable full-screen pages of image urls; a tap on a picture asks the activity to go back.
 */
public class SimpleFragmentAdapter extends PagerAdapter {
    private final List<String> images;
    private final OnCallBackActivity onBackPressed;

    public interface OnCallBackActivity {
        void onActivityBackPressed();
    }

    public SimpleFragmentAdapter(List<String> images, OnCallBackActivity onBackPressed) {
        this.images = images;
        this.onBackPressed = onBackPressed;
    }

    @Override
    public int getCount() {
        // A null list counts as no pages, so the pager shows nothing instead of failing.
        return images == null ? 0 : images.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the page view itself as its key, so identity is the whole test.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        PhotoView photoView = new PhotoView(container.getContext());
        photoView.setOnViewTapListener((view, x, y) -> {
            if (onBackPressed != null) {
                onBackPressed.onActivityBackPressed();
            }
        });
        Glide.with(container.getContext()).load(images.get(position)).into(photoView);
        container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return photoView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The key is the PhotoView added in instantiateItem, so the cast holds. Removing it lets
        // the pager drop pages it no longer keeps.
        container.removeView((View) object);
    }
}
