/*
 * Lets BaseFragment cancel a presenter's pending requests when its view is destroyed.
 */
package com.mivalio.progect.mvp;

public interface IPresenter {
	void cancelRequest();
}
