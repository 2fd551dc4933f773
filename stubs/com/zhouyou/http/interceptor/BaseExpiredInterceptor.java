// Stand-in for EasyHttp's BaseExpiredInterceptor (com.zhouyou.http.interceptor): an OkHttp interceptor
// that hands a response whose body marks it expired (e.g. a lapsed session) to responseExpired.
package com.zhouyou.http.interceptor;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

public abstract class BaseExpiredInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        String body = response.peekBody(Long.MAX_VALUE).string();
        return isResponseExpired(response, body) ? responseExpired(chain, body) : response;
    }

    public abstract boolean isResponseExpired(Response response, String bodyString);

    public abstract Response responseExpired(Chain chain, String bodyString);
}
