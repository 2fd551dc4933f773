// Stand-in for EasyHttp's PostRequest (com.zhouyou.http.request): builds the POST, runs it with OkHttp on
// RxJava's io scheduler, unwraps the {"code","msg","data"} envelope with Gson and calls back on the main thread.
package com.zhouyou.http.request;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.cache.converter.SerializableDiskConverter;
import com.zhouyou.http.cache.model.CacheMode;
import com.zhouyou.http.cache.model.CacheResult;
import com.zhouyou.http.callback.CallBack;
import com.zhouyou.http.callback.CallBackProxy;
import com.zhouyou.http.callback.ProgressDialogCallBack;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.model.ApiResult;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class PostRequest {
    private static final Gson GSON = new Gson();
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    // Codes of failures that carry no server code.
    private static final int UNKNOWN = 1000, PARSE_ERROR = 1001, NETWORK_ERROR = 1002, TIMEOUT_ERROR = 1006;

    private final String url;
    private String json;
    private long readTimeOut;
    private int retryCount;
    private boolean timeStamp;
    // Kept as set; with CacheMode.NO_CACHE (the only mode callers use) nothing is read from or written to the cache.
    private CacheMode cacheMode = CacheMode.NO_CACHE;
    private String cacheKey;
    private long cacheTime = -1;
    private SerializableDiskConverter diskConverter;

    public PostRequest(String url) {
        this.url = url;
    }

    public PostRequest upJson(String json) {
        this.json = json;
        return this;
    }

    public PostRequest readTimeOut(long readTimeOut) {
        this.readTimeOut = readTimeOut;
        return this;
    }

    public PostRequest cacheMode(CacheMode cacheMode) {
        this.cacheMode = cacheMode;
        return this;
    }

    public PostRequest cacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
        return this;
    }

    public PostRequest retryCount(int retryCount) {
        this.retryCount = retryCount;
        return this;
    }

    public PostRequest cacheTime(long cacheTime) {
        this.cacheTime = cacheTime;
        return this;
    }

    public PostRequest cacheDiskConverter(SerializableDiskConverter converter) {
        this.diskConverter = converter;
        return this;
    }

    public PostRequest timeStamp(boolean timeStamp) {
        this.timeStamp = timeStamp;
        return this;
    }

    public <T> Disposable execute(CallBackProxy<? extends ApiResult<T>, T> proxy) {
        return run(proxy.getType(), proxy.getCallBack(), false);
    }

    public <T> Disposable execute(CallBack<T> callBack) {
        Type type = callBack.getType();
        boolean wrap = type instanceof ParameterizedType && ((ParameterizedType) type).getRawType() == CacheResult.class;
        Type data = wrap ? ((ParameterizedType) type).getActualTypeArguments()[0] : type;
        return run(TypeToken.getParameterized(ApiResult.class, data).getType(), callBack, wrap);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private Disposable run(Type resultType, CallBack callBack, boolean wrapInCacheResult) {
        callBack.onStart();
        Observable<ApiResult> call = Observable.<ApiResult>create(emitter -> {
            Call okCall = client().newCall(request());
            emitter.setCancellable(okCall::cancel);
            try (Response response = okCall.execute()) {
                if (!response.isSuccessful()) throw new ApiException(response.code(), "网络错误");
                ApiResult result = GSON.fromJson(response.body().string(), resultType);
                if (result == null) throw new ApiException(PARSE_ERROR, "解析错误");
                if (!result.isOk()) throw new ApiException(result.getCode(), result.getMsg());
                emitter.onNext(result);
                emitter.onComplete();
            } catch (Throwable e) {
                emitter.tryOnError(e);
            }
        }).subscribeOn(Schedulers.io());
        // Retries happen only when retryCount is set. They run at once and only after an
        // IOException, so a server error code in an ApiException is never retried. The library
        // retries three times by default, with a delay between tries.
        if (retryCount > 0) {
            call = call.retry(retryCount, e -> e instanceof IOException);
        }
        Disposable disposable = call.observeOn(AndroidSchedulers.mainThread()).subscribe(
                result -> callBack.onSuccess(wrapInCacheResult ? new CacheResult(false, result.getData()) : result.getData()),
                e -> callBack.onError(toApiException((Throwable) e)),
                callBack::onCompleted);
        if (callBack instanceof ProgressDialogCallBack) ((ProgressDialogCallBack) callBack).subscription(disposable);
        return disposable;
    }

    private OkHttpClient client() {
        OkHttpClient client = EasyHttp.getInstance().getOkHttpClient();
        if (readTimeOut <= 0) return client;
        return client.newBuilder().readTimeout(readTimeOut, TimeUnit.MILLISECONDS).build();
    }

    private Request request() {
        HttpUrl target = HttpUrl.get(EasyHttp.getInstance().getBaseUrl()).resolve(url);
        if (timeStamp) {
            target = target.newBuilder().addQueryParameter("timeStamp", String.valueOf(System.currentTimeMillis())).build();
        }
        RequestBody body = json != null ? RequestBody.create(JSON, json) : new FormBody.Builder().build();
        return new Request.Builder().url(target).post(body).build();
    }

    private static ApiException toApiException(Throwable e) {
        if (e instanceof ApiException) return (ApiException) e;
        if (e instanceof JsonParseException) return new ApiException(e, PARSE_ERROR, "解析错误");
        if (e instanceof ConnectException || e instanceof UnknownHostException) {
            return new ApiException(e, NETWORK_ERROR, "连接失败");
        }
        if (e instanceof InterruptedIOException) return new ApiException(e, TIMEOUT_ERROR, "网络连接超时");
        // Anything else, SSL handshake failures included, gets UNKNOWN here; the library gives SSL
        // and some other failures codes of their own.
        return new ApiException(e, UNKNOWN, "未知错误");
    }
}
