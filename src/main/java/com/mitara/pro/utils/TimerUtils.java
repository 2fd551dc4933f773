/*
 * Drives a 60-second resend countdown on a TextView. bindPhoneTimer disables the view and shows
 * the seconds left each second. At zero it re-enables the view with the resend text and the normal
 * background. resetView cancels the countdown early and restores the get-code text. Ticks are
 * produced on an io thread and applied to the view on the main thread.
 */
package com.mitara.pro.utils;

import android.widget.TextView;

import com.jakewharton.rxbinding2.widget.RxTextView;
import com.mitara.pro.R;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

/**
 * All state is static and shared. Starting again disposes the running countdown first.
 */
public class TimerUtils {
    public static Disposable mDisposable;
    /**
     * This value is mutable and shared. A change affects the next bindPhoneTimer call, both its
     * starting text and its length.
     */
    public static long MAX_COUNT_TIME = 60;
    /**
     * 定时计时
     */
    public static Observable<Long> mObservableCountTime;
    public static Consumer<Long> mConsumerCountTime;

    public static void bindPhoneTimer(TextView tv) throws Exception {
        dispose();
        tv.setEnabled(false);
        tv.setText(String.format("%dS", MAX_COUNT_TIME));
        tv.setBackgroundResource(R.drawable.login_code_bg_selector);

        // With 60, the first tick comes after 1 s as aLong 0 and maps to 59. take(60) ends on
        // aLong 59, which maps to 0 and triggers the re-enable branch. The 60S shown before then
        // was set above, before subscribing.
        mObservableCountTime = Observable.interval(1, TimeUnit.SECONDS, Schedulers.io())
                .take(MAX_COUNT_TIME)
                .map(aLong -> MAX_COUNT_TIME - (aLong + 1))
                .observeOn(AndroidSchedulers.mainThread());
        mConsumerCountTime = aLong -> {
            if (aLong == 0) {
                tv.setEnabled(true);
                tv.setText(com.blankj.utilcode.util.StringUtils.getString(R.string.resend));
                tv.setBackgroundResource(R.drawable.login_code_bg_normal);

            } else {
                tv.setEnabled(false);
                tv.setBackgroundResource(R.drawable.login_code_bg_selector);
                // The text is set through RxBinding's text consumer, whose accept may throw. This
                // is why the methods declare throws Exception.
                RxTextView.text(tv).accept(String.format("%dS", aLong));
            }
        };
        mDisposable = mObservableCountTime.subscribe(mConsumerCountTime);
    }

    public static void resetView(TextView tv) throws Exception {
        // The view is changed only while a countdown subscription is held and not yet disposed.
        // Otherwise the view is left as it is.
        if (mDisposable != null && !mDisposable.isDisposed()) {
            mDisposable.dispose();
            tv.setEnabled(true);
            tv.setText(com.blankj.utilcode.util.StringUtils.getString(R.string.get_code));
        }
    }

    public static void dispose() {
        if (mDisposable != null && !mDisposable.isDisposed()) {
            mDisposable.dispose();
        }
    }
}
