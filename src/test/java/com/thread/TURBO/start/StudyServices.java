package com.thread.TURBO.start;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import studybackend.StudyBackend;

/**
 * The host's part of the network: before the app is created, the study backend and localisation
 * service (the stand-in, see stubs/server) are up, as they are before a phone starts the app. A
 * test or the start command takes the running one from backend().
 */
public class StudyServices implements TestEnvironmentLifecyclePlugin {
    private static StudyBackend running;

    @Override
    public void onSetupApplicationState() {
        if (running != null) running.stop();
        try {
            running = new StudyBackend().start();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static StudyBackend backend() {
        return running;
    }
}
