// Stand-in for ConvenientBanner (com.bigkoo.convenientbanner.ConvenientBanner): banner pages made by a
// CBViewHolderCreator in a ViewPager, a row of indicator dots, item clicks, and automatic turning.
package com.bigkoo.convenientbanner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class ConvenientBanner extends RelativeLayout {
    private static final long TURNING_TIME = 5000;

    public enum PageIndicatorAlign {
        CENTER_HORIZONTAL
    }

    private final ViewPager viewPager;
    private final LinearLayout indicator;
    private final List<ImageView> dots = new ArrayList<>();
    private int[] indicatorIds;
    private OnItemClickListener onItemClickListener;
    private boolean turning;
    /**
     * Unlike the library, whose pager loops endlessly by default, this is a plain ViewPager: a
     * swipe stops at the first and last page, and only this timed turn wraps, stepping from the
     * last page straight back to page 0.
     */
    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = viewPager.getAdapter();
            if (!turning || adapter == null || adapter.getCount() == 0) return;
            viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % adapter.getCount());
            postDelayed(this, TURNING_TIME);
        }
    };

    public ConvenientBanner(Context context) {
        this(context, null);
    }

    public ConvenientBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicator = new LinearLayout(context);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_PARENT_BOTTOM);
        params.bottomMargin = (int) (10 * getResources().getDisplayMetrics().density);
        addView(indicator, params);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateDots();
            }
        });
    }

    public ConvenientBanner setPages(CBViewHolderCreator creator, List<?> data) {
        viewPager.setAdapter(new Pages(creator, data));
        buildDots();
        return this;
    }

    public ConvenientBanner setPageIndicator(int[] pageIndicatorIds) {
        indicatorIds = pageIndicatorIds;
        buildDots();
        return this;
    }

    /**
     * The align argument is never read here, so CENTER_HORIZONTAL, the only value of this stub's
     * enum, is always applied; the library's enum also offers left and right alignment and applies
     * the one passed.
     */
    public ConvenientBanner setPageIndicatorAlign(PageIndicatorAlign align) {
        LayoutParams params = (LayoutParams) indicator.getLayoutParams();
        params.addRule(CENTER_HORIZONTAL);
        indicator.setLayoutParams(params);
        return this;
    }

    public ConvenientBanner setPointViewVisible(boolean visible) {
        indicator.setVisibility(visible ? VISIBLE : GONE);
        return this;
    }

    public ConvenientBanner setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
        return this;
    }

    /**
     * Touching the banner does not pause turning in this stub, unlike the library, which stops
     * turning on a press and restarts it on release.
     */
    public ConvenientBanner startTurning() {
        removeCallbacks(turn);
        turning = true;
        postDelayed(turn, TURNING_TIME);
        return this;
    }

    public void stopTurning() {
        turning = false;
        removeCallbacks(turn);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(turn);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (turning) startTurning();
    }

    private void buildDots() {
        indicator.removeAllViews();
        dots.clear();
        PagerAdapter adapter = viewPager.getAdapter();
        if (indicatorIds == null || adapter == null) return;
        int margin = (int) (4 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < adapter.getCount(); i++) {
            ImageView dot = new ImageView(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.setMargins(margin, 0, margin, 0);
            indicator.addView(dot, params);
            dots.add(dot);
        }
        updateDots();
    }

    private void updateDots() {
        if (indicatorIds == null) return;
        for (int i = 0; i < dots.size(); i++) {
            dots.get(i).setImageResource(indicatorIds[i == viewPager.getCurrentItem() ? 1 : 0]);
        }
    }

    private class Pages extends PagerAdapter {
        private final CBViewHolderCreator creator;
        private final List<?> data;

        Pages(CBViewHolderCreator creator, List<?> data) {
            this.creator = creator;
            this.data = data;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        @SuppressWarnings("unchecked")
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View view = LayoutInflater.from(container.getContext()).inflate(creator.getLayoutId(), container, false);
            Holder holder = creator.createHolder(view);
            holder.updateUI(data.get(position));
            view.setOnClickListener(v -> {
                if (onItemClickListener != null) onItemClickListener.onItemClick(position);
            });
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    }
}
