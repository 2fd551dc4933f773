/*
 * Stores shape settings through chained setters and builds nothing until setUseShape, which
 * creates a GradientDrawable from them and makes it the background. The gradient setters and the
 * solid setter all write one flag, so whichever was called last decides between a two-colour
 * gradient and a solid fill. A stroke, once set, stays on. Calling setUseShape again after more
 * setters replaces the background with a new shape.
 */
package com.mivalio.common.widget.super_view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A Button whose background is a shape built from the colours set on it: setUseShape() applies them.
 */
public class SuperButton extends Button {
	/**
	 * Indexed by angle / 45, turning counter-clockwise from left-to-right in 45-degree steps.
	 */
	private static final GradientDrawable.Orientation[] ORIENTATIONS = {
			GradientDrawable.Orientation.LEFT_RIGHT, GradientDrawable.Orientation.BL_TR,
			GradientDrawable.Orientation.BOTTOM_TOP, GradientDrawable.Orientation.BR_TL,
			GradientDrawable.Orientation.RIGHT_LEFT, GradientDrawable.Orientation.TR_BL,
			GradientDrawable.Orientation.TOP_BOTTOM, GradientDrawable.Orientation.TL_BR};

	private int gradientAngle;
	private int gradientStartColor;
	private int gradientEndColor;
	private boolean useGradient;
	private int solidColor;
	private int strokeColor;
	private boolean useStroke;

	public SuperButton(Context context) {
		super(context);
	}

	public SuperButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SuperButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/** Degrees, a multiple of 45; 0 runs left to right, 90 bottom to top. */
	public SuperButton setShapeGradientAngle(int angle) {
		gradientAngle = angle;
		useGradient = true;
		return this;
	}

	public SuperButton setShapeGradientStartColor(int color) {
		gradientStartColor = color;
		useGradient = true;
		return this;
	}

	public SuperButton setShapeGradientEndColor(int color) {
		gradientEndColor = color;
		useGradient = true;
		return this;
	}

	public SuperButton setShapeSolidColor(int color) {
		solidColor = color;
		useGradient = false;
		return this;
	}

	public SuperButton setShapeStrokeColor(int color) {
		strokeColor = color;
		useStroke = true;
		return this;
	}

	public SuperButton setUseShape() {
		GradientDrawable shape = new GradientDrawable();
		if (useGradient) {
			// Brings negative and oversized angles into 0..359 before dividing: -90 gives 270,
			// index 6, TOP_BOTTOM; 405 gives 45, index 1, BL_TR. Angles between multiples of 45
			// round down.
			shape.setOrientation(ORIENTATIONS[((gradientAngle % 360 + 360) % 360) / 45]);
			shape.setColors(new int[]{gradientStartColor, gradientEndColor});
		} else {
			shape.setColor(solidColor);
		}
		if (useStroke) {
			// The stroke is one density-independent pixel rounded to whole pixels: 1 at density
			// 1.0, 3 at 2.75.
			shape.setStroke(Math.round(getResources().getDisplayMetrics().density), strokeColor);
		}
		setBackground(shape);
		return this;
	}
}
