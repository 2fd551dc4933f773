// Stand-in for LoadSir's LoadService (com.kingja.loadsir.core): a layout put in the target's place that holds
// the target's content and shows one registered state page over it, or the content alone (showSuccess).
package com.kingja.loadsir.core;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.kingja.loadsir.callback.Callback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Wraps the target's content in a FrameLayout and switches state pages by visibility alone.
 * LoadSir moves a call made on another thread over to the main thread. Here showCallback and
 * showSuccess change the views on the calling thread, so call them on the main thread.
 */
public class LoadService {
    private final FrameLayout loadLayout;
    private final View content;
    private final List<Callback> callbacks;
    private final Callback.OnReloadListener onReloadListener;
    private final Map<Class<? extends Callback>, View> pages = new HashMap<>();

    LoadService(View content, ViewGroup parent, List<Callback> callbacks, Callback.OnReloadListener onReloadListener) {
        this.content = content;
        this.callbacks = callbacks;
        this.onReloadListener = onReloadListener;
        loadLayout = new FrameLayout(content.getContext());
        ViewGroup.LayoutParams params = content.getLayoutParams();
        int index = 0;
        if (parent != null) {
            index = parent.indexOfChild(content);
            parent.removeView(content);
        }
        loadLayout.addView(content, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (parent != null) {
            if (params != null) parent.addView(loadLayout, index, params);
            else parent.addView(loadLayout, index);
        } else if (params != null) {
            loadLayout.setLayoutParams(params);
        }
    }

    public void showSuccess() {
        for (View page : pages.values()) page.setVisibility(View.GONE);
        content.setVisibility(View.VISIBLE);
    }

    public void showCallback(Class<? extends Callback> callbackClass) {
        View page = pages.get(callbackClass);
        if (page == null) {
            Callback callback = null;
            for (Callback c : callbacks) {
                if (c.getClass() == callbackClass) callback = c;
            }
            if (callback == null) {
                throw new IllegalArgumentException(callbackClass.getName() + " is not registered with LoadSir");
            }
            page = callback.createView(loadLayout.getContext(), loadLayout, onReloadListener);
            loadLayout.addView(page);
            pages.put(callbackClass, page);
        }
        for (View other : pages.values()) other.setVisibility(other == page ? View.VISIBLE : View.GONE);
        content.setVisibility(View.INVISIBLE);
    }

    public FrameLayout getLoadLayout() {
        return loadLayout;
    }
}
