/*
 * Binds one BannerBean to a banner page. initView finds the page's ImageView once, and updateUI
 * loads the bean's image url into it with Glide, showing the placeholder until the picture
 * arrives.
 */
package com.mitara.pro.adapter.holder_view;

import android.view.View;
import android.widget.ImageView;

import com.bigkoo.convenientbanner.holder.Holder;
import com.bumptech.glide.Glide;
import com.mitara.pro.R;
import com.mitara.pro.bean.BannerBean;

/**
 * One page of a home banner: the banner's picture.
 */
public class HomeBannerHolderView extends Holder<BannerBean> {
    private ImageView imageView;

    public HomeBannerHolderView(View itemView) {
        super(itemView);
    }

    @Override
    protected void initView(View itemView) {
        imageView = itemView.findViewById(R.id.iv_img);
    }

    @Override
    public void updateUI(BannerBean data) {
        // Glide.with(imageView) ties the load to the view's lifecycle. data must not be null,
        // since getImageUrl is called on it.
        Glide.with(imageView).load(data.getImageUrl()).placeholder(R.mipmap.pic_home_zhanwei_default).into(imageView);
    }
}
