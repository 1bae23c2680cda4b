package com.yb315.ct.util;

import a.a.f_2;
import a.a.j_2;

public class RxSchedulers {
    /**
     * Each call builds a new transformer; the element type passes through unchanged.
     */
    public static <T> j_2<T, T> ioToMainTransformer() {
        return new j_2<T, T>() {
            @Override
            public org.a.a_2<T> b(f_2<T> upstream) {
                return upstream.b(a.a.i.a_2.b())
                        .a(a.a.a.b.a_2.a());
            }
        };

    }

    /**
     * The upstream setup is the same as in ioToMainTransformer; only the second scheduler call
     * differs.
     */
    public static <T> j_2<T, T> ioToIoTransformer() {
        return new j_2<T, T>() {
            @Override
            public org.a.a_2<T> b(f_2<T> upstream) {
                return upstream.b(a.a.i.a_2.b())
                        .a(a.a.i.a_2.b());
            }
        };
    }
}
