// Stand-in for EasyHttp's IProgressDialog (com.zhouyou.http.subsciber): supplies the dialog that
// ProgressDialogCallBack shows while a request runs.
package com.zhouyou.http.subsciber;

import android.app.Dialog;

public interface IProgressDialog {
    Dialog getDialog();
}
