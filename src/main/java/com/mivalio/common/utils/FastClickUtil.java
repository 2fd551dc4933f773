package com.mivalio.common.utils;

import android.os.SystemClock;

public class FastClickUtil {
	private static final long MIN_DELAY_TIME = 500;
	private static long lastClickTime = -MIN_DELAY_TIME;

	/**
	 * True when less than MIN_DELAY_TIME ms passed since the last click that was let through.
	 */
	public static boolean isFastClick() {
		long now = SystemClock.elapsedRealtime();
		if (now - lastClickTime < MIN_DELAY_TIME) {
			return true;
		}
		lastClickTime = now;
		return false;
	}
}
