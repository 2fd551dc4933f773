package com.mitara.pro;

import android.content.Context;

import com.blankj.utilcode.util.ThreadUtils;
import com.bumptech.glide.Glide;

public class SYCGlideModule {

	/**
	 * Empties Glide's memory cache; Glide allows that on the main thread only, so it runs there.
	 */
	public static void clearMemoryCache(Context context) {
		ThreadUtils.runOnUiThread(() -> Glide.get(context).clearMemory());
	}
}
