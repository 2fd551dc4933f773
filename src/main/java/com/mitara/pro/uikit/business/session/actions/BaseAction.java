package com.mitara.pro.uikit.business.session.actions;

import android.app.Activity;
import android.content.Intent;

import com.mitara.pro.uikit.business.session.module.Container;

import java.io.Serializable;

/**
 * An action of the input panel's "+" panel: an icon, a title and what a tap does.
 */
public abstract class BaseAction implements Serializable {

    private final int iconResId;

    private final int titleId;

    private transient Container container;

    private transient int index;

    protected BaseAction(int iconResId, int titleId) {
        this.iconResId = iconResId;
        this.titleId = titleId;
    }

    public Activity getActivity() {
        return container.activity;
    }

    public Container getContainer() {
        return container;
    }

    public void setContainer(Container container) {
        this.container = container;
    }

    public int getIconResId() {
        return iconResId;
    }

    public int getTitleId() {
        return titleId;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public abstract void onClick();

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Puts this action's place in the panel into the request code, so that the panel hands the
     * result back to this action. requestCode must fit in 8 bits.
     */
    protected int makeRequestCode(int requestCode) {
        if ((requestCode & 0xffffff00) != 0) {
            throw new IllegalArgumentException("Can only use lower 8 bits for requestCode");
        }
        return ((index + 1) << 8) + (requestCode & 0xff);
    }
}
