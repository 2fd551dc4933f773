// Stand-in for EasyHttp's ApiResult (com.zhouyou.http.model): the server's JSON envelope
// {"code":int,"msg":string,"data":...}; code 0 means success.
package com.zhouyou.http.model;

public class ApiResult<T> {
    private int code;
    private String msg;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }

    public boolean isOk() {
        return code == 0;
    }
}
