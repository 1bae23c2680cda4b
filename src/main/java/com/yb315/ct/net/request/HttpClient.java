package com.yb315.ct.net.request;

import java.util.Map;

/**
 * HttpClient 工具类
 */
public class HttpClient {

    /**
     * This is overwritten by every get; its client is shared by all requests, so cancel reaches
     * every call with the tag.
     */
    public static HttpRequest currentCall;

    /**
     * 发送GET请求
     */
    public static void get(String url, Map<String, String> params, HttpCallback.FileCallback callback, Object tag) {
        get(url, params, null, callback, tag);
    }

    /**
     * 发送GET请求
     */
    public static void get(String url, Map<String, String> params, Map<String, String> headers, HttpCallback callback, Object tag) {
        // The request is built inside the constructor and sent right away.
        currentCall = new HttpRequest("GET", url, params, headers, callback, tag);
        currentCall.execute();
    }

    /**
     * 取消请求
     */
    public static void cancel(Object tag) {
        HttpRequest call = currentCall;
        if (call != null) {
            call.cancelCalls(tag);
        }
    }


}
