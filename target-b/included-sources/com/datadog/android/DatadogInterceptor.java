// Stand-in for the Datadog SDK's DatadogInterceptor (com.datadoghq:dd-sdk-android-okhttp), which
// traces OkHttp requests for Datadog. Telemetry is not sent here: requests go on unchanged.
package com.datadog.android;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/** Stand-in: an OkHttp interceptor that lets each request proceed unchanged. */
public class DatadogInterceptor implements Interceptor {
    public DatadogInterceptor() {
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        return chain.proceed(chain.request());
    }
}
