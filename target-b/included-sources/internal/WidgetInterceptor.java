package internal;

import io.github.inflationx.viewpump.InflateResult;
import io.github.inflationx.viewpump.Interceptor;

/**
 * Passes inflation on unchanged: texts and hints are translated by InflationInterceptor and
 * ViewInterceptor.
 */
public class WidgetInterceptor implements Interceptor {

    @Override
    public InflateResult intercept(Chain chain) {
        return chain.proceed(chain.request());
    }
}
