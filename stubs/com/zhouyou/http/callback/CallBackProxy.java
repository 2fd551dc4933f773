// Stand-in for EasyHttp's CallBackProxy (com.zhouyou.http.callback): names the envelope type
// (ApiResult<R>) the response is parsed as, and hands the unwrapped data to the wrapped CallBack<R>.
package com.zhouyou.http.callback;

import com.zhouyou.http.model.ApiResult;

import java.lang.reflect.Type;

public abstract class CallBackProxy<T extends ApiResult<R>, R> {
    private final CallBack<R> callBack;

    public CallBackProxy(CallBack<R> callBack) {
        this.callBack = callBack;
    }

    public CallBack<R> getCallBack() {
        return callBack;
    }

    public Type getType() {
        return CallBack.typeArgument(getClass(), CallBackProxy.class);
    }
}
