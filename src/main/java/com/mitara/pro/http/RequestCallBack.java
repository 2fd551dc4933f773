/*
 * Callback that hands a raw RxJava Observable to its implementer.
 */
package com.mitara.pro.http;

import io.reactivex.Observable;

public interface RequestCallBack {

    void onRequestCallBack(Observable observable);
}
