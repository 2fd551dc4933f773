// Stand-in for LoadSir (com.kingja.loadsir.core): holds the state pages (Callbacks) the application
// registers, and wraps an activity's content or a view so those pages can be shown over it.
package com.kingja.loadsir.core;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.kingja.loadsir.callback.Callback;

import java.util.ArrayList;
import java.util.List;

public class LoadSir {
    private static volatile LoadSir defaultInstance;
    private final List<Callback> callbacks;

    private LoadSir(List<Callback> callbacks) {
        this.callbacks = callbacks;
    }

    public static LoadSir getDefault() {
        if (defaultInstance == null) {
            synchronized (LoadSir.class) {
                if (defaultInstance == null) defaultInstance = new LoadSir(new ArrayList<>());
            }
        }
        return defaultInstance;
    }

    public static Builder beginBuilder() {
        return new Builder();
    }

    /** target: an Activity (its content view is wrapped) or a View (wrapped in place, or alone if it has no parent). */
    public LoadService register(Object target, Callback.OnReloadListener onReloadListener) {
        View content;
        ViewGroup parent;
        if (target instanceof Activity) {
            parent = ((Activity) target).findViewById(android.R.id.content);
            content = parent.getChildAt(0);
        } else {
            content = (View) target;
            parent = (ViewGroup) content.getParent();
        }
        return new LoadService(content, parent, callbacks, onReloadListener);
    }

    public static class Builder {
        private final List<Callback> callbacks = new ArrayList<>();

        public Builder addCallback(Callback callback) {
            callbacks.add(callback);
            return this;
        }

        /** Makes these callbacks the default LoadSir's. */
        public void commit() {
            getDefault().callbacks.clear();
            getDefault().callbacks.addAll(callbacks);
        }
    }
}
