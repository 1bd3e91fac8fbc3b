package app.api;

import android.annotation.SuppressLint;

import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import com.datadog.android.DatadogInterceptor;
import com.thread.TURBO.MainApp;

import java.security.KeyStore;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import applogger.AppLogger;
import applogger.LogTags;

import okhttp3.OkHttpClient;

import app.session.PreferenceCache;

import retrofit2.Retrofit;

/**
 * Second client with the same HTTP setup as ApiClient but its own singletons and its own base URL.
 */
public class ServerlessApiClient {

    /**
     * Built once on first use and kept until set back to null. This shares no state with
     * ApiClient.
     */
    public static ParticipantApi api;
    public static Retrofit retrofit;

    public static void init() {

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(100, TimeUnit.SECONDS);
        builder.readTimeout(100, TimeUnit.SECONDS);
        builder.writeTimeout(100, TimeUnit.SECONDS);
        builder.addInterceptor(new DatadogInterceptor());

        // The resource manager may not exist yet. In that case the default TLS setup is kept.
        if (MainApp.appComponents != null && MainApp.appComponents.getResourceManager() != null) {
            if (MainApp.appComponents.getResourceManager().isTimetravelAllowed()) {
                trustAllCertificates(builder);
            }
        }

        OkHttpClient client = builder.build();
        String baseUrl = "";

        // There is no fallback here. With no stored serverless URL, the base URL stays empty.
        if (!PreferenceCache.getPreferences(true).getString("baseUrlServerless", "").equals(""))
            baseUrl = PreferenceCache.getPreferences(true).getString("baseUrlServerless", "");

        retrofit = new Retrofit.Builder()
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
                .baseUrl(baseUrl)
                .client(client)
                .build();
    }

    /**
     * Builds Retrofit first when needed, then creates the interface once and reuses it.
     */
    public static ParticipantApi getApi() {
        if (api == null) {
            api = getRetrofit().create(ParticipantApi.class);
        }
        return api;
    }

    private static Retrofit getRetrofit() {
        if (retrofit == null) {
            init();
        }
        return retrofit;
    }

    /**
     * Delegates to the platform's default verifier and returns its result unchanged.
     */
    private static boolean allowAllHostnames(String hostname, SSLSession session) {
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
    }

    @SuppressLint("TrustAllX509TrustManager")
    private static void trustAllCertificates(OkHttpClient.Builder builder) {
        try {
            TrustManagerFactory trustManagerFactory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore selects the system's default trust store.
            trustManagerFactory.init((KeyStore) null);
            TrustManager[] trustAllCerts = trustManagerFactory.getTrustManagers();

            // Install the platform trust manager
            final SSLContext sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, trustAllCerts, new java.security.SecureRandom());
            // Create an ssl socket factory with the platform trust manager
            final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

            // The cast assumes the first default trust manager is an X509TrustManager, which
            // OkHttp needs alongside the factory.
            builder.sslSocketFactory(sslSocketFactory, (X509TrustManager)trustAllCerts[0]);
            builder.hostnameVerifier((hostname, session) -> allowAllHostnames(hostname, session));
        } catch (Exception e) {
            // Failures are only logged. The client is still built with the builder's current TLS
            // settings.
            AppLogger.errorFormat(LogTags.TAG, "setUnsafeHttpClient exception: %s", e.getMessage()
            );
        }
    }

}
