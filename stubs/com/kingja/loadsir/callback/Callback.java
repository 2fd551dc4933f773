// Stand-in for LoadSir's Callback (com.kingja.loadsir.callback): a state page (loading, timeout, ...) whose
// layout onCreateView names; a tap on it asks the OnReloadListener to reload.
package com.kingja.loadsir.callback;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class Callback {

    public interface OnReloadListener {
        void onReload(View v);
    }

    protected abstract int onCreateView();

    /** Inflates this state's page into parent (not attached); a tap on it calls listener.onReload. */
    public View createView(Context context, ViewGroup parent, OnReloadListener listener) {
        View view = LayoutInflater.from(context).inflate(onCreateView(), parent, false);
        if (listener != null) view.setOnClickListener(listener::onReload);
        return view;
    }
}
