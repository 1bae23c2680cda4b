package com.yb315.ct.util;

import io.reactivex.Flowable;
import io.reactivex.FlowableTransformer;

public class RxSchedulers {
    /**
     * Each call builds a new transformer; the element type passes through unchanged.
     */
    public static <T> FlowableTransformer<T, T> ioToMainTransformer() {
        return new FlowableTransformer<T, T>() {
            @Override
            public org.reactivestreams.Publisher<T> apply(Flowable<T> upstream) {
                return upstream.subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
            }
        };

    }

    /**
     * The upstream setup is the same as in ioToMainTransformer; only the second scheduler call
     * differs.
     */
    public static <T> FlowableTransformer<T, T> ioToIoTransformer() {
        return new FlowableTransformer<T, T>() {
            @Override
            public org.reactivestreams.Publisher<T> apply(Flowable<T> upstream) {
                return upstream.subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.schedulers.Schedulers.io());
            }
        };
    }
}
