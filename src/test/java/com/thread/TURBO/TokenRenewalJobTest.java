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

import static org.junit.Assert.assertTrue;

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
        driver.launch();
    }

    @After
    public void tearDown() {
        backend.stop();
    }


    @Test
    public void theRefreshJobRenewsTheTokenHalfWayThroughTheSession() throws Exception {
        backend.sessionSeconds = 4;
        driver.signIn("rita@example.com", "Remind3r!");
        driver.run(Arrays.asList("wait 3"));
        // once at the start, then by the job two seconds on
        assertTrue(backend.byEmail("rita@example.com").renewals >= 2);
    }

}
