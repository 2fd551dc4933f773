// Stand-in for EasyHttp's ApiException (com.zhouyou.http.exception): the failure handed to a callback's
// onError, with the server's code and message, or a code for a network, HTTP or parse failure.
package com.zhouyou.http.exception;

public class ApiException extends Exception {
    private final int code;

    public ApiException(int code, String message) {
        super(message);
        this.code = code;
    }

    public ApiException(Throwable cause, int code, String message) {
        super(message, cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
