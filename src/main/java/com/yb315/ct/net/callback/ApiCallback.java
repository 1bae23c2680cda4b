/*
 * Turns the outcome of an RxJava subscription into two callbacks, onSuccess and onFail, which
 * subclasses implement. Each item from onNext goes straight to onSuccess. Every error is first
 * reduced to an integer code and a message in onError, then handleError picks a branch by that
 * code. Some codes therefore end as successes, and session codes also clear the default account
 * and notify registered listeners.
 */
package com.yb315.ct.net.callback;

import com.hjq.toast.ToastUtils;
import com.yb315.ct.account.AccountManager;
import com.yb315.ct.listener.EmptyCallbacks;
import com.yb315.ct.listener.ListenerRegistry;
import com.yb315.ct.net.error.ApiException;

import io.reactivex.subscribers.DisposableSubscriber;

import retrofit2.HttpException;

public abstract class ApiCallback<T> extends DisposableSubscriber<T> {

    @Override
    public void onError(Throwable throwable) {
        // ApiException supplies the code and message it was built with. For HttpException the HTTP
        // status becomes the code. Status 504 and any other throwable both map to -1001 with the
        // fixed network message.
        if (throwable instanceof ApiException) {
            ApiException apiException = (ApiException) throwable;
            handleError(apiException.getCode(), apiException.getErrorMessage());
        } else if (throwable instanceof HttpException) {
            HttpException httpException = (HttpException) throwable;
            if (httpException.code() == 504) {
                handleError(-1001, "网络异常，请检查网络连接");
            } else {
                handleError(httpException.code(), httpException.message());
            }
        } else {
            handleError(-1001, "网络异常，请检查网络连接");
        }
    }

    /**
     * Code 1000 reports success with null data, and 1001 passes the message itself as the data
     * through an unchecked cast. For code 501 the message goes only to the listeners, and neither
     * onSuccess nor onFail is called.
     */
    private void handleError(int code, String message) {
        if (code == 1000) {
            onSuccess(null);
        } else if (code == 1001) {
            onSuccess((T) message);
        } else if (code == 316 || code == 317 || code == 318 || code == 319 || code == 320 || code == 385 || code == 386 || code == 387) {
            ToastUtils.show("账户过期,请重新登录");
            AccountManager.getInstance().setDefaultAccountUuid("");
            for (Object listener : ListenerRegistry.getInstance().getListeners()) {
                if (listener instanceof EmptyCallbacks) {
                    ((EmptyCallbacks) listener).onIndexChanged(2);
                }
            }

            onFail(code, "账户过期,请重新登录");
        } else if (code == 501) {
            for (Object listener : ListenerRegistry.getInstance().getListeners()) {
                if (listener instanceof EmptyCallbacks) {
                    ((EmptyCallbacks) listener).onTextChanged(message);
                }
            }
        } else {
            onFail(code, message);
        }
    }

    @Override
    public void onNext(T t) {
        onSuccess(t);
    }

    @Override
    public void onComplete() {

    }

    public abstract void onSuccess(T data);
    public abstract void onFail(int errorCode, String message);
}
