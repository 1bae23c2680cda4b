/*
 * Builds one Retrofit-backed AppApi on first use and hands it out from getInstance. Every call
 * first passes through an OkHttp interceptor that fills in account headers. The response then goes
 * through EnvelopeConverterFactory, which checks the server's status code and unwraps the payload,
 * and only after that through Gson into the bean. RxJava2 adapts the calls into streams. The
 * header values are read per request, so switching the default account changes the next call's
 * headers without rebuilding the client.
 */
package com.yb315.ct.network;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.yb315.ct.account.Account;
import com.yb315.ct.account.AccountManager;
import com.yb315.ct.api.AppApi;
import com.yb315.ct.bean.BaseResponseBean;
import com.yb315.ct.bean.UpdateInfoBean;
import com.yb315.ct.net.error.ApiException;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Serves AppApi. The base URL is the system property "ct.api.base", read once when the instance
 * is built. Every request carries the default account's authkey and token headers unless the call
 * sets its own.
 */
public class ApiClient {

    /**
     * The only envelope code treated as success for ordinary types.
     */
    private static final int SUCCESS = 200;

    private static ApiClient instance;
    private final AppApi apiService;

    private ApiClient() {
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request request = chain.request();
                        // Read on every request, so the current default account is used; with no
                        // account the request goes out unchanged.
                        Account account = AccountManager.getInstance().getDefaultAccount();
                        if (account == null) {
                            return chain.proceed(request);
                        }
                        Request.Builder builder = request.newBuilder();
                        // Existing headers win, so a call that already set authkey or token keeps
                        // its own value.
                        if (request.header("authkey") == null) {
                            builder.header("authkey", account.getAuthKey());
                        }
                        if (request.header("token") == null) {
                            builder.header("token", account.getToken());
                        }
                        return chain.proceed(builder.build());
                    }
                })
                .build();
        // Converter factories are asked in order, so EnvelopeConverterFactory sees every response
        // type first and hands the unwrapped JSON to the Gson converter behind it. If the order
        // were reversed, Gson would claim every type and parse the raw envelope.
        apiService = new Retrofit.Builder()
                .baseUrl(System.getProperty("ct.api.base", "https://api.example/"))
                .client(client)
                .addConverterFactory(new EnvelopeConverterFactory())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(AppApi.class);
    }

    public static synchronized ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    public AppApi getApiService() {
        return apiService;
    }

    /**
     * Opens the {code, msg, data} envelope before Gson reads the bean. A code other than 200 fails
     * as ApiException(code, msg), except 500 and 502 for UpdateInfoBean. BaseResponseBean types
     * (UpdateInfoBean too) get the whole envelope; the others get data, and a missing or null data
     * fails as ApiException(1000, msg), which ApiCallback delivers as onSuccess(null).
     */
    private static class EnvelopeConverterFactory extends Converter.Factory {
        @Override
        public Converter<ResponseBody, ?> responseBodyConverter(final Type type, Annotation[] annotations, Retrofit retrofit) {
            // This is the Gson converter that follows this factory for the same type, and it
            // parses whatever JSON this converter passes on.
            final Converter<ResponseBody, ?> gsonConverter = retrofit.nextResponseBodyConverter(this, type, annotations);
            // Decided once per type: true for BaseResponseBean and its subclasses, which parse the
            // whole envelope.
            final boolean whole = BaseResponseBean.class.isAssignableFrom(getRawType(type));
            return new Converter<ResponseBody, Object>() {
                @Override
                public Object convert(ResponseBody body) throws IOException {
                    // body.string() consumes the stream, so the payload is later wrapped in a new
                    // ResponseBody.
                    JsonObject envelope = new JsonParser().parse(body.string()).getAsJsonObject();
                    int code = envelope.get("code").getAsInt();
                    JsonElement msg = envelope.get("msg");
                    String message = msg == null || msg.isJsonNull() ? null : msg.getAsString();
                    // The exemption compares the type exactly, so only UpdateInfoBean itself
                    // accepts 500 and 502. For example, {"code":502,"msg":"x"} passes on for
                    // UpdateInfoBean, while the same body for any other type throws
                    // ApiException(502, "x").
                    if (code != SUCCESS && !(type == UpdateInfoBean.class && (code == 500 || code == 502))) {
                        throw new ApiException(code, message);
                    }
                    // For a data type, {"code":200,"msg":"ok","data":{...}} hands Gson only the
                    // data object; for a BaseResponseBean it hands over the whole envelope.
                    JsonElement payload = whole ? envelope : envelope.get("data");
                    if (payload == null || payload.isJsonNull()) {
                        throw new ApiException(1000, message);
                    }
                    // Keeps the original content type, so the next converter reads the payload
                    // text with the same charset.
                    return gsonConverter.convert(ResponseBody.create(body.contentType(), payload.toString()));
                }
            };
        }
    }
}
