/*
 * Shows one album url per banner page. initView keeps the page's ImageView, and updateUI loads the
 * url string into it with Glide.
 */
package com.mitara.pro.adapter.holder_view;

import android.view.View;
import android.widget.ImageView;

import com.bigkoo.convenientbanner.holder.Holder;
import com.bumptech.glide.Glide;
import com.mitara.pro.R;

/**
 * One page of a profile's album banner: the picture at that url.
 */
public class ProfileBannerHolderView extends Holder<String> {
    private ImageView imageView;

    public ProfileBannerHolderView(View itemView) {
        super(itemView);
    }

    @Override
    protected void initView(View itemView) {
        imageView = itemView.findViewById(R.id.iv_img);
    }

    @Override
    public void updateUI(String data) {
        // updateUI needs initView to have run first; otherwise imageView is still null.
        Glide.with(imageView).load(data).placeholder(R.mipmap.pic_home_zhanwei_default).into(imageView);
    }
}
