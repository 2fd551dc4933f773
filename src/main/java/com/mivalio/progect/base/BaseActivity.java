/*
 * Gives every screen one setup order: onCreate inflates getLayoutId, switches the status bar to
 * light mode, then onFilterNetWork either calls init directly or, when useLoadSir is true, wraps
 * the activity in a LoadSir service and calls init only while the network is connected, showing
 * the timeout page otherwise. init registers for BusUtils events if asked, creates the presenter,
 * then calls setTitle, initView, initData and initListener in that order. onDestroy releases what
 * that setup gathered: bus registration, progress dialogs, Rx disposables and presenter requests.
 * onResume and onPause report the session to Umeng.
 */
package com.mivalio.progect.base;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;

import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.BusUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.kingja.loadsir.core.LoadService;
import com.kingja.loadsir.core.LoadSir;
import com.mivalio.common.dialog.DialogMaker;
import com.mivalio.progect.loadsir.LoadingCallback;
import com.mivalio.progect.loadsir.TimeoutCallback;
import com.mivalio.progect.mvp.IPresenter;
import com.umeng.analytics.MobclickAgent;
import com.zhouyou.http.subsciber.IProgressDialog;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import me.yokeyword.fragmentation.SupportActivity;

abstract public class BaseActivity<P extends IPresenter> extends SupportActivity {
	public CompositeDisposable compositeDisposable;
	public P presenter;
	public LoadService mLoadService;

	@LayoutRes
	public abstract int getLayoutId();

	public abstract P createPresenter();

	public abstract void setTitle();

	public abstract void initData();

	public abstract void initView();

	public abstract void initListener();

	public abstract void onRetryBtnClick();

	public abstract boolean useLoadSir();

	public boolean useEventBus() {
		return false;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With a layout id of 0 nothing below runs, so the subclass gets no presenter and no init
		// calls from here.
		if (getLayoutId() != 0) {
			setContentView(getLayoutId());
			setStatusBarLightMode();
			onFilterNetWork();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (useEventBus()) {
			BusUtils.unregister(this);
		}
		DialogMaker.dismissProgressDialog();
		if (mProgressDialog != null){
			Dialog dialog = mProgressDialog.getDialog();
			if (dialog != null && dialog.isShowing()){
				dialog.dismiss();
			}
		}
		clearDisposable();
		if (presenter != null) {
			presenter.cancelRequest();
		}
	}

	/*
	 * 过滤无网络情况显示加载布局
	 */
	public void onFilterNetWork() {
		if (useLoadSir()) {
			// Passing the activity picks the Context overload, so a retry on the timeout page goes
			// through onReloadInit rather than onRetryBtnClick.
			setLoadSir(this);
			if (NetworkUtils.isConnected()) {
				onLoadSirSuccess();
				init();
			} else {
				onLoadSirTimeOut();
			}
		} else {
			init();
		}
	}

	public void onReloadInit() {
		// Unlike onFilterNetWork it shows the loading page first, so the user sees progress while
		// the connection is checked again.
		if (useLoadSir()) {
			onLoadSirLoading();
			if (NetworkUtils.isConnected()) {
				onLoadSirSuccess();
				init();
			} else {
				onLoadSirTimeOut();
			}
		} else {
			init();
		}
	}

	public void setLoadSir(View view) {
		// A service registered on a View hands retry straight to the subclass's onRetryBtnClick.
		mLoadService = LoadSir.getDefault().register(view, v -> onRetryBtnClick());
	}

	public void setStatusBarLightMode() {
		BarUtils.setStatusBarLightMode(this, true);
	}

	private void init() {
		if (useEventBus()) {
			BusUtils.register(this);
		}
		presenter = createPresenter();
		setTitle();
		initView();
		initData();
		initListener();
	}

	public void setLoadSir(Context context) {
		mLoadService = LoadSir.getDefault().register(context, v -> {
					onReloadInit();
				}
		);
	}

	public void onLoadSirSuccess() {
		if (mLoadService != null) {
			mLoadService.showSuccess();
		}
	}

	public void onLoadSirTimeOut() {
		if (mLoadService != null) {
			mLoadService.showCallback(TimeoutCallback.class);
		}
	}

	public void onLoadSirLoading() {
		if (mLoadService != null) {
			mLoadService.showCallback(LoadingCallback.class);
		}
	}

	public void addDisposable(Disposable subscription) {
		// Created lazily on the first add; clearDisposable copes with the null case.
		if (compositeDisposable == null) {
			compositeDisposable = new CompositeDisposable();
		}
		compositeDisposable.add(subscription);
	}

	public void clearDisposable(){
		if (compositeDisposable != null){
			// clear disposes every added subscription but keeps the container usable for later
			// adds.
			compositeDisposable.clear();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void showLoadingDialog() {
		DialogMaker.showProgressDialog(this, null, "加载中...", true, dialog -> {

		}).setCanceledOnTouchOutside(true);
	}

	public void hideLoadingDialog() {
		DialogMaker.dismissProgressDialog();
	}

	public ProgressDialog dialog;

	/**
	 * runOnUiThread creates the dialog at once on the UI thread and posts the creation from any
	 * other thread.
	 */
	public IProgressDialog mProgressDialog = () -> {
		if(dialog == null) {
			runOnUiThread(() -> dialog = new ProgressDialog(BaseActivity.this));
		}
		if(dialog != null) {
			dialog.setMessage("请稍候...");
		}
		return dialog;
	};
}
