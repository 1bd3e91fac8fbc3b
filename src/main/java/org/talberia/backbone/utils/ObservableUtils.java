package org.talberia.backbone.utils;

import xe.p_2;

import ze.a_2;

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
    public static <T> p_2<T, T> applyDefault()
    {
        // Each call returns a new transformer that applies both chained calls, in this order, to
        // the observable passed in.
        return observable -> observable.L(jf.a_2.c()).B(a_2.a());
    }
}
