package com.thread.TURBO.utils;

import xe.x;

import ze.a_2;

public class SingleUtils {

    /**
     * Only static helpers; the private constructor prevents instances.
     */
    private SingleUtils() {
    }

    public static <T> x<T, T> applyDefault() {
        return upstream -> upstream.k(jf.a_2.c())
                .g(a_2.a());
    }

}
