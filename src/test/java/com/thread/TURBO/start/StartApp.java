package com.thread.TURBO.start;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import studybackend.StudyBackend;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command: under Robolectric, the study backend stand-in starts on 127.0.0.1
 * (StudyServices), MainApp is created and the app's stored base URL points at it, the launcher activity opens and the script
 * (-Dstart.script=FILE) is played. Not part of the normal test run:
 *   mvn -q test -Dtest=StartApp -Dstart.script=src/test/start/first-screen.txt
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class StartApp {
    private StudyBackend backend;

    @Test
    public void start() throws Exception {
        backend = StudyServices.backend();
        pointAt(backend);
        workOnAppClock();
        AppDriver driver = new AppDriver(System.out, new File(System.getProperty("start.shots", "target/start")), backend);
        driver.launch();
        driver.run(Files.readAllLines(Paths.get(System.getProperty("start.script", "src/test/start/first-screen.txt"))));
    }

    /**
     * The app's own settings, as a country choice stores them, name the stand-in's address; the
     * device's network is a validated one and the app's process is named after its package, as on
     * a phone (background work waits for both).
     */
    public static void pointAt(StudyBackend backend) {
        Context app = RuntimeEnvironment.getApplication();
        app.getApplicationInfo().processName = app.getPackageName();
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities validated = ShadowNetworkCapabilities.newInstance();
        shadowOf(validated).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(validated).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), validated);
        app.getSharedPreferences("app_config", Context.MODE_PRIVATE).edit()
                .putBoolean("country", true)
                .putString("countryBaseURL", backend.url())
                .putString("baseUrlServerless", backend.url())
                .commit();
    }

    /**
     * WorkManager keeps the app's clock, which the driver's wait moves as time passes on a phone (not the
     * computer's): delays and back-offs of background work run out as the script waits. Called once a process,
     * before the app's first use of WorkManager (which otherwise starts it on the computer's clock).
     */
    public static void workOnAppClock() {
        long boot = System.currentTimeMillis() - android.os.SystemClock.elapsedRealtime();
        androidx.work.WorkManager.initialize(RuntimeEnvironment.getApplication(), new androidx.work.Configuration.Builder()
                .setClock(() -> boot + android.os.SystemClock.elapsedRealtime()).build());
    }

    @After
    public void stop() {
        if (backend != null) backend.stop();
    }
}
