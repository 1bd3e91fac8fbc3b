package com.thread.TURBO.utils;

import io.reactivex.SingleTransformer;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class SingleUtils {

    /**
     * Only static helpers; the private constructor prevents instances.
     */
    private SingleUtils() {
    }

    public static <T> SingleTransformer<T, T> applyDefault() {
        return upstream -> upstream.subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

}
