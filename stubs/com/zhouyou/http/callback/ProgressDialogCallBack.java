// Stand-in for EasyHttp's ProgressDialogCallBack (com.zhouyou.http.callback): shows the IProgressDialog's
// dialog while the request runs (if asked), dismisses it on completion or error, and, when cancelable,
// cancels the request if the user cancels the dialog.
package com.zhouyou.http.callback;

import android.app.Dialog;

import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.subsciber.IProgressDialog;

import io.reactivex.disposables.Disposable;

public abstract class ProgressDialogCallBack<T> extends CallBack<T> {
    private final IProgressDialog progressDialog;
    private final boolean isShowProgress;
    private final boolean isCancel;
    private Dialog dialog;
    private Disposable disposed;

    public ProgressDialogCallBack(IProgressDialog progressDialog, boolean isShowProgress, boolean isCancel) {
        this.progressDialog = progressDialog;
        this.isShowProgress = isShowProgress;
        this.isCancel = isCancel;
    }

    public void subscription(Disposable disposed) {
        this.disposed = disposed;
    }

    @Override
    public void onStart() {
        if (!isShowProgress || progressDialog == null) return;
        dialog = progressDialog.getDialog();
        if (dialog == null) return;
        dialog.setCancelable(isCancel);
        dialog.setOnCancelListener(isCancel ? d -> {
            if (disposed != null && !disposed.isDisposed()) disposed.dispose();
        } : null);
        if (!dialog.isShowing()) dialog.show();
    }

    @Override
    public void onCompleted() {
        dismissProgress();
    }

    @Override
    public void onError(ApiException e) {
        dismissProgress();
    }

    private void dismissProgress() {
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
    }
}
