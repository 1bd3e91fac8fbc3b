package com.thread.TURBO;

import com.thread.TURBO.start.AppDriver;
import com.thread.TURBO.start.StudyServices;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import studybackend.StudyBackend;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The daily check survey's upload refused, then sent again (a class of its own: the sync work of other tests outlives them). */
@RunWith(RobolectricTestRunner.class)
public class UploadRetryTest {
    private StudyBackend backend;
    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        backend = StudyServices.backend();
        backend.addParticipant("pat@example.com", "Secret123!");
        driver = AppDriver.on(backend);
        com.thread.TURBO.start.StartApp.workOnAppClock();
        driver.launch();
        driver.openSignIn();
        driver.run(Arrays.asList("type id:et_email pat@example.com", "type id:et_pswd Secret123!", "tap id:bt_next", "wait",
                "type id:pincode 1234", "type id:pincode 1234", "tap id:submit", "task open daily-check"));
        // the notification prompt shows once a process
        if (driver.find("text:Cancel") != null) driver.tap("text:Cancel");
        driver.tap("id:rsb_submit_bar_positive");
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * A refused upload stays stored and is sent again when the worker retries (WorkManager's 30 s, then 60 s back-off, on the app's clock);
     * a refused schedule report is not retried but stays pending for the next sync (sign-out's).
     */
    @Test
    public void aRefusedUploadIsSentAgainWhenTheWorkerRetries() throws Exception {
        backend.byEmail("pat@example.com").refuseUploads = 2;
        driver.run(Arrays.asList("type id:value Pat", "tap id:rsb_submit_bar_positive", "type id:value 34",
                "tap id:rsb_submit_bar_positive", "type id:value 72.5", "tap id:rsb_submit_bar_positive", "type id:value Fine",
                "tap id:rsb_submit_bar_positive", "tap id:value", "tap text:OK", "tap id:rsb_submit_bar_positive", "tap text:Good",
                "tap id:rsb_submit_bar_positive", "tap text:No", "tap id:rsb_submit_bar_positive", "slide id:indicator_seekbar 1",
                "tap id:rsb_submit_bar_positive", "tap id:btDone", "wait 5"));
        assertTrue(backend.byEmail("pat@example.com").surveys.isEmpty());
        for (int i = 0; i < 12 && backend.byEmail("pat@example.com").surveys.isEmpty(); i++) {
            driver.run(Arrays.asList("wait 10"));
        }
        String uploads = String.join("\n", backend.uploads());
        assertTrue(uploads, uploads.contains("\"nickname\" \"Text\" answer=\"Pat\""));
        assertFalse(uploads, uploads.contains("completed=true"));
        driver.run(Arrays.asList("tap text:Profile", "tap id:sign_out", "tap text:Sign out"));
        assertTrue(String.join("\n", backend.uploads()).contains("schedule \"daily-check\" of pat@example.com completed=true"));
    }
}
