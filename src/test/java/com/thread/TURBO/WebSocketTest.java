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

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The study's web socket (a class of its own: the app keeps it in statics that outlive a test). */
@RunWith(RobolectricTestRunner.class)
public class WebSocketTest {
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
    public void theSocketsMessagesSyncTheActivitiesTabAndSignOutClosesIt() throws Exception {
        driver.signIn("rita@example.com", "Remind3r!");
        assertFalse(driver.texts().contains("Extra check"));
        driver.run(Arrays.asList("participant socket rita@example.com onDemandActivity"));
        // the new activity comes below the rows that the screen holds, once the sync has brought it
        driver.scrollTo("id:recycler_view", "Extra check");
        assertTrue(driver.texts().toString(), driver.texts().contains("Extra check"));
        // a visit the site team booked shows once the socket says so
        driver.run(Arrays.asList("visit book rita@example.com Telehealth 90", "participant socket rita@example.com Telehealth"));
        assertTrue(driver.texts().contains("Your next video call is on"));
        driver.run(Arrays.asList("tap text:Profile", "tap id:sign_out", "tap text:Sign out", "wait 1"));
        assertFalse(backend.socketMessage("rita@example.com", "Telehealth"));
    }

}
