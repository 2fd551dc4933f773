// Stand-in for Fragmentation's SupportFragment (me.yokeyword.fragmentation): an androidx Fragment that tracks
// when it is really visible to the user (resumed, not hidden, the ViewPager's current page, parent visible),
// calls onLazyInitView the first time, onSupportVisible / onSupportInvisible on each change, and finds
// fragments through the FragmentManager.
package me.yokeyword.fragmentation;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.List;

/**
 * Unlike Fragmentation's SupportFragment, this stub has no start, pop or onBackPressedSupport and
 * no transition animations. It only tracks visibility and finds fragments.
 */
public class SupportFragment extends Fragment implements ISupportFragment {
    protected FragmentActivity _mActivity;
    private boolean supportVisible;
    private boolean lazyInitDone;
    private Bundle savedState;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any FragmentActivity is accepted here. Fragmentation throws a RuntimeException when the
        // host activity does not implement ISupportActivity.
        _mActivity = (FragmentActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        savedState = savedInstanceState;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!supportVisible && shouldBeVisible()) dispatchVisible(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (supportVisible) dispatchVisible(false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden && supportVisible) dispatchVisible(false);
        else if (!hidden && !supportVisible && isResumed() && shouldBeVisible()) dispatchVisible(true);
    }

    @Override
    @SuppressWarnings("deprecation")
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!isResumed()) return;
        if (isVisibleToUser && !supportVisible && shouldBeVisible()) dispatchVisible(true);
        else if (!isVisibleToUser && supportVisible) dispatchVisible(false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        lazyInitDone = false;
        supportVisible = false;
    }

    @SuppressWarnings("deprecation")
    private boolean shouldBeVisible() {
        Fragment parent = getParentFragment();
        boolean parentVisible = !(parent instanceof SupportFragment) || ((SupportFragment) parent).isSupportVisible();
        return !isHidden() && getUserVisibleHint() && parentVisible;
    }

    private void dispatchVisible(boolean visible) {
        supportVisible = visible;
        if (visible) {
            if (!lazyInitDone) {
                lazyInitDone = true;
                onLazyInitView(savedState);
            }
            onSupportVisible();
        } else {
            onSupportInvisible();
        }
        if (!isAdded()) return;
        for (Fragment child : getChildFragmentManager().getFragments()) {
            if (!(child instanceof SupportFragment)) continue;
            SupportFragment f = (SupportFragment) child;
            if (visible && !f.supportVisible && f.isResumed() && f.shouldBeVisible()) f.dispatchVisible(true);
            else if (!visible && f.supportVisible) f.dispatchVisible(false);
        }
    }

    @Override
    public void onLazyInitView(Bundle savedInstanceState) {
    }

    @Override
    public void onSupportVisible() {
    }

    @Override
    public void onSupportInvisible() {
    }

    @Override
    public boolean isSupportVisible() {
        return supportVisible;
    }

    /** A fragment of that class beside this one (in the same FragmentManager), or null. */
    public <T extends ISupportFragment> T findFragment(Class<T> fragmentClass) {
        return isAdded() ? find(getParentFragmentManager(), fragmentClass) : null;
    }

    /** A child fragment of that class, or null. */
    public <T extends ISupportFragment> T findChildFragment(Class<T> fragmentClass) {
        return isAdded() ? find(getChildFragmentManager(), fragmentClass) : null;
    }

    static <T extends ISupportFragment> T find(FragmentManager fm, Class<T> fragmentClass) {
        List<Fragment> fragments = fm.getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            if (fragments.get(i).getClass() == fragmentClass) return fragmentClass.cast(fragments.get(i));
        }
        return null;
    }
}
