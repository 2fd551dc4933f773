/*
 * Sets or clears a TextView's left compound drawable. setCompoundDrawables draws nothing without
 * bounds, so the drawable is first given its intrinsic size, and a null drawable just leaves the
 * left slot empty.
 */
package com.mivalio.common.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

public class DrawableUtils {

	public static void cleanDrawable(TextView textView) {
		textView.setCompoundDrawables(null, null, null, null);
	}

	public static void setDrawableLeft(TextView textView, Context context, int resId) {
		Drawable drawable = ContextCompat.getDrawable(context, resId);
		if (drawable != null) {
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		}
		textView.setCompoundDrawables(drawable, null, null, null);
	}
}
