package com.thread.TURBO;

import com.thread.TURBO.start.AppDriver;
import com.thread.TURBO.start.StudyServices;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import studybackend.StudyBackend;

import static org.junit.Assert.assertEquals;

/** The token renewal job (its unique work) (a class of its own: the app keeps it in statics that outlive a test). */
@RunWith(RobolectricTestRunner.class)
public class TokenRenewalJobTest {
    private StudyBackend backend;
    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        backend = StudyServices.backend();
        backend.addParticipant("rita@example.com", "Remind3r!");
        driver = AppDriver.on(backend);
        com.thread.TURBO.start.StartApp.workOnAppClock();
        driver.launch();
    }

    @After
    public void tearDown() {
        backend.stop();
    }


    @Test
    public void theRefreshJobRenewsTheTokenHalfWayThroughTheSession() throws Exception {
        driver.signIn("rita@example.com", "Remind3r!");
        // once at the start; then by the job alone, half an hour into the hour's session (the app's own check
        // of the renewal time reads the computer's clock, which has not got there)
        driver.run(Arrays.asList("wait 1790"));
        assertEquals(1, backend.byEmail("rita@example.com").renewals);
        driver.run(Arrays.asList("wait 20"));
        assertEquals(2, backend.byEmail("rita@example.com").renewals);
    }

}
