/*
 * Builds one shared Retrofit instance and one ParticipantApi proxy in static fields, both created
 * lazily on the first getApi call. init sets up an OkHttp client with 100-second connect, read and
 * write timeouts and a Datadog interceptor, adds custom TLS settings when the resource manager
 * allows time travel, picks the base URL, and attaches RxJava2 call adapters and Gson conversion.
 */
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
 * Generates the implementation of the ParticipantApi interface
 */
public class ApiClient {

    /**
     * Cached proxy made from whichever Retrofit existed at the first getApi call; a later init
     * replaces retrofit but not this proxy unless it is reset to null.
     */
    public static ParticipantApi api;
    public static Retrofit retrofit;

    public static void init() {

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(100, TimeUnit.SECONDS);
        builder.readTimeout(100, TimeUnit.SECONDS);
        builder.writeTimeout(100, TimeUnit.SECONDS);
        builder.addInterceptor(new DatadogInterceptor());

        // Both null checks let init run before app components exist; in that case the TLS step is
        // skipped.
        if (MainApp.appComponents != null && MainApp.appComponents.getResourceManager() != null) {
            if (MainApp.appComponents.getResourceManager().isTimetravelAllowed()) {
                trustAllCertificates(builder);
            }
        }

        OkHttpClient client = builder.build();
        String baseUrl = "";
        // With the country flag set, the stored country URL is used if it is non-empty, otherwise
        // the fixed default is used. Without the flag, the fixed default is used. Retrofit needs a
        // base URL that has a path to end in "/".
        if (PreferenceCache.getPreferences(true).getBoolean("country", false)) {
                if (!PreferenceCache.getPreferences(true).getString("countryBaseURL", "").equals(""))
                    baseUrl = PreferenceCache.getPreferences(true).getString("countryBaseURL", "");
                else
                    baseUrl = "https://ecs-us-east-1.prod.example";
        }else{
            baseUrl = "https://ecs-us-east-1.prod.example";
        }
        retrofit = new Retrofit.Builder()
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
                .baseUrl(baseUrl)
                .client(client)
                .build();
    }

    /**
     * Creates the proxy on first use and returns the cached one afterwards.
     */
    public static ParticipantApi getApi() {
        if (api == null) {
            api = getRetrofit().create(ParticipantApi.class);
        }
        return api;
    }

    /**
     * Runs init only while retrofit is null.
     */
    private static Retrofit getRetrofit() {
        if (retrofit == null) {
            init();
        }
        return retrofit;
    }

    /**
     * Passes the check to the platform's default hostname verifier and returns its verdict.
     */
    private static boolean allowAllHostnames(String hostname, SSLSession session) {
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
    }

    /**
     * Installs TLS settings built from the platform default trust store: initializing the factory
     * with a null KeyStore loads the system certificates, and the first manager is cast to
     * X509TrustManager as OkHttp requires. Any exception is logged and the builder keeps OkHttp's
     * default TLS settings.
     */
    @SuppressLint("TrustAllX509TrustManager")
    private static void trustAllCertificates(OkHttpClient.Builder builder) {
        try {
            TrustManagerFactory trustManagerFactory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);
            TrustManager[] trustAllCerts = trustManagerFactory.getTrustManagers();

            // Install the platform trust manager
            final SSLContext sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, trustAllCerts, new java.security.SecureRandom());
            // Create an ssl socket factory with the platform trust manager
            final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

            builder.sslSocketFactory(sslSocketFactory, (X509TrustManager)trustAllCerts[0]);
            builder.hostnameVerifier((hostname, session) -> allowAllHostnames(hostname, session));
        } catch (Exception e) {
            AppLogger.errorFormat(LogTags.TAG, "setUnsafeHttpClient exception: %s", e.getMessage()
            );
        }
    }

}
