/*
 * Runs two independent one-second RxJava tickers. One is a countdown that reports the seconds
 * remaining on the main thread. The other is an elapsed timer that reports milliseconds on a new
 * thread. Each ticker keeps its subscription in a public Disposable field set in onSubscribe, and
 * the matching stop method disposes it. Errors and completion are both ignored, so the callbacks
 * see only ticks.
 */
package com.mitara.pro.utils;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import unnamed.NonNull;

/**
 * Keeps one countdown and one elapsed timer. Starting either again disposes the earlier one
 * first.
 */
public class CallTimerUtils {
    public Disposable disposableCallCountdown;

    public Disposable getDisposableCallCountdown() {
        return disposableCallCountdown;
    }


    /**
     * 倒计时
     */
    public void startCallCountdown(int time, CallCountDownCallBack callBack) {
        // A negative time is clamped to 0, which produces a single tick reporting 0.
        if (time < 0) {
            time = 0;
        }
        stopCallCountdown();
        final int countTime = time;
        // The first tick arrives immediately, since the initial delay is 0. For example, time=3
        // gives interval ticks 0,1,2,3, mapped to 3,2,1,0, and take(4) completes after the 0.
        Observable.interval(0, 1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(increaseTime -> countTime - increaseTime.intValue())
                .take(countTime + 1)
                .subscribe(new Observer<Integer>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        // The subscription is kept here so that stopCallCountdown, or the next
                        // start, can cancel this countdown.
                        disposableCallCountdown = d;
                    }

                    @Override
                    public void onNext(@NonNull Integer integer) {
                        if (callBack != null) {
                            callBack.onCallCountdown(integer);
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

    public Disposable disposableCallInterval;

    /**
     * 计时器
     */
    public void startCallInterval(CallIntervalTimeCallBack callBack) {
        stopCallIntervalTime();
        // There is no observeOn, so the callback runs off the main thread. callBack must not be
        // null, because it is called without a check.
        Observable.interval(0, 1, TimeUnit.SECONDS, Schedulers.newThread())
                .subscribe(new Observer<Long>() {

                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        disposableCallInterval = d;
                    }

                    @Override
                    public void onNext(@NonNull Long seconds) {
                        // Tick n becomes n*1000 ms. The first callback reports 0 at once, and the
                        // third tick (n=2) reports 2000.
                        Long milliSeconds = seconds * 1000;
                        callBack.onCallIntervalTime(milliSeconds);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    public interface CallCountDownCallBack {
        void onCallCountdown(Integer count);
    }

    public interface CallIntervalTimeCallBack {
        void onCallIntervalTime(Long time);
    }

    public void stopCallCountdown() {
        if (disposableCallCountdown != null && !disposableCallCountdown.isDisposed()) {
            disposableCallCountdown.dispose();
            // Clearing the field here lets a later check see that no countdown is held.
            // stopCallIntervalTime leaves its field set but disposed.
            disposableCallCountdown = null;
        }
    }

    public void stopCallIntervalTime() {
        if (disposableCallInterval != null && !disposableCallInterval.isDisposed()) {
            disposableCallInterval.dispose();
        }
    }
}
