/*
 * Gives every fragment one startup path. onCreateView inflates getLayoutId(), wrapped in a LoadSir
 * layout when useLoadSir() is true, and a reload tap on that layout calls onReloadInit.
 * onViewCreated then either runs init or, when LoadSir is used and there is no connection, shows
 * the timeout page instead. init registers on the bus when useEventBus() is true before calling
 * the subclass steps. onDestroyView unregisters from the bus, dismisses both progress dialogs,
 * clears subscriptions and cancels the presenter's requests. mProgressDialog implements the HTTP
 * library's IProgressDialog with a dialog tied to this fragment's activity.
 */
package com.mivalio.progect.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.blankj.utilcode.util.BusUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.kingja.loadsir.core.LoadService;
import com.kingja.loadsir.core.LoadSir;
import com.mivalio.common.dialog.DialogMaker;
import com.mivalio.progect.loadsir.LoadingCallback;
import com.mivalio.progect.loadsir.TimeoutCallback;
import com.mivalio.progect.mvp.IPresenter;
import com.zhouyou.http.subsciber.IProgressDialog;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import me.yokeyword.fragmentation.SupportFragment;

/**
 * The fragment counterpart of BaseActivity: once its view exists it reads its arguments, creates the
 * presenter and runs initView, initData and initListener (before onLazyInitView), and it undoes that
 * when the view goes.
 */
abstract public class BaseFragment<P extends IPresenter> extends SupportFragment {
	/**
	 * Created lazily by addDisposable and only cleared in onDestroyView, never disposed, so it
	 * still accepts subscriptions when the view is created again.
	 */
	public CompositeDisposable compositeDisposable;
	/**
	 * Replaced on every init, so a successful reload gets a new presenter.
	 */
	public P presenter;
	/**
	 * Null unless useLoadSir() is true; the onLoadSir methods check for null, so they do nothing
	 * in that case.
	 */
	public LoadService mLoadService;

	@LayoutRes
	public abstract int getLayoutId();

	public abstract P createPresenter();

	public abstract void getArgument();

	public abstract void initView();

	public abstract void initData();

	public abstract void initListener();

	public boolean useLoadSir() {
		return false;
	}

	public boolean useEventBus() {
		return false;
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(getLayoutId(), container, false);
		if (useLoadSir()) {
			// LoadSir wraps the inflated view, and the wrapper is returned so that the loading and
			// timeout pages can take the content's place.
			mLoadService = LoadSir.getDefault().register(view, v -> onReloadInit());
			return mLoadService.getLoadLayout();
		}
		return view;
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Setup runs on every view creation, which is why onDestroyView undoes the bus
		// registration, dialogs and requests each time.
		onFilterNetWork();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (useEventBus()) {
			BusUtils.unregister(this);
		}
		// This also closes the shared DialogMaker dialog, whichever screen opened it.
		DialogMaker.dismissProgressDialog();
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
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
			// Without a connection, init is skipped; the timeout page's reload tap leads to
			// onReloadInit, which checks again.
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
		if (useLoadSir()) {
			// The loading page is replaced at once by success or timeout, because the connectivity
			// check runs synchronously.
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

	/**
	 * Bus registration comes first, so the presenter and the views are set up with events already
	 * arriving.
	 */
	private void init() {
		if (useEventBus()) {
			BusUtils.register(this);
		}
		getArgument();
		presenter = createPresenter();
		initView();
		initData();
		initListener();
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
		if (compositeDisposable == null) {
			compositeDisposable = new CompositeDisposable();
		}
		compositeDisposable.add(subscription);
	}

	public void clearDisposable() {
		if (compositeDisposable != null) {
			compositeDisposable.clear();
		}
	}

	/**
	 * Created by mProgressDialog; onDestroyView dismisses it but keeps the reference.
	 */
	public ProgressDialog dialog;

	/**
	 * As in BaseActivity: made at once on the UI thread, only posted from another thread.
	 */
	public IProgressDialog mProgressDialog = () -> {
		// Off the UI thread the dialog is only posted, so that call returns null and a later call
		// returns the built dialog; the message is set only on a dialog that already exists.
		Activity activity = getActivity();
		if (dialog == null && activity != null) {
			activity.runOnUiThread(() -> dialog = new ProgressDialog(activity));
		}
		if (dialog != null) {
			dialog.setMessage("请稍候...");
		}
		return dialog;
	};
}
