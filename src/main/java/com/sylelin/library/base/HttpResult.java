package com.sylelin.library.base;

/**
 * The backend's JSON envelope: {"code":0,"retmsg":"...","data":...}.
 * code 0 = ok, 1 = business refusal (retmsg says why), -1 = nothing found, -2 = not signed in.
 */
public class HttpResult<T> {
    private int code;
    private String retmsg;
    private T data;

    public int getCode() {
        return code;
    }

    public String getRetmsg() {
        return retmsg;
    }

    public T getData() {
        return data;
    }
}
