package org.talberia.backbone.utils;

import io.reactivex.ObservableTransformer;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class ObservableUtils
{
    private ObservableUtils()
    {
        // Prevent instantiation
    }

    /**
     * Applies the default schedulers for subscribing and observing.
     * @param <T> the element type
     * @return the transformer to apply
     */
    public static <T> ObservableTransformer<T, T> applyDefault()
    {
        // Each call returns a new transformer that applies both chained calls, in this order, to
        // the observable passed in.
        return observable -> observable.subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
