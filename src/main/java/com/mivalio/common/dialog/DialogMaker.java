/*
 * Keeps at most one progress dialog in a static field. Each show call first dismisses and forgets
 * the previous dialog, then builds, configures and shows a new one over the given context.
 * dismissProgressDialog also clears the field, so a later show always starts fresh.
 */
package com.mivalio.common.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

/**
 * One progress dialog at a time, shown over the given context.
 */
public class DialogMaker {
	private static ProgressDialog progressDialog;

	public static ProgressDialog showProgressDialog(Context context, String message) {
		return showProgressDialog(context, null, message, true, null);
	}

	public static ProgressDialog showProgressDialog(Context context, String message, boolean cancelable) {
		return showProgressDialog(context, null, message, cancelable, null);
	}

	public static ProgressDialog showProgressDialog(Context context, String title, String message, boolean cancelable,
													DialogInterface.OnCancelListener listener) {
		// Closing the old dialog first means two overlapping callers leave only the newer dialog
		// on screen.
		dismissProgressDialog();
		progressDialog = new ProgressDialog(context);
		if (!TextUtils.isEmpty(title)) {
			progressDialog.setTitle(title);
		}
		progressDialog.setMessage(message);
		progressDialog.setCancelable(cancelable);
		progressDialog.setOnCancelListener(listener);
		progressDialog.show();
		return progressDialog;
	}

	public static void dismissProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		progressDialog = null;
	}
}
