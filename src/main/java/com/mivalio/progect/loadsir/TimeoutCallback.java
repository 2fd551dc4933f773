/*
 * The page BaseFragment shows when no connection is found; tapping it reloads.
 */
package com.mivalio.progect.loadsir;

import com.kingja.loadsir.callback.Callback;
import com.mitara.pro.R;

public class TimeoutCallback extends Callback {
	@Override
	protected int onCreateView() {
		return R.layout.layout_timeout;
	}
}
