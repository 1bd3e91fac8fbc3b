/*
 * Signs in a participant added to the backend and opens the profile. The test then confirms
 * leaving the study and checks both the notice on screen and the WITHDRAWN status the backend
 * records.
 */
package com.thread.TURBO;

import com.thread.TURBO.start.AppDriver;
import com.thread.TURBO.start.StudyServices;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import studybackend.StudyBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Leaving the study from the profile, after the data sync. */
@RunWith(RobolectricTestRunner.class)
public class LeaveStudyTest {
    private StudyBackend backend;
    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        backend = StudyServices.backend();
        backend.addParticipant("pat@example.com", "Secret123!");
        driver = AppDriver.on(backend);
        driver.launch();
        driver.signIn("pat@example.com", "Secret123!");
        driver.tap("text:Profile");
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void leavingTheStudyWithdrawsTheParticipant() {
        driver.tap("id:leave_study");
        // button1 is the dialog's positive button, which confirms leaving.
        driver.tap("id:button1");
        // Gives the withdrawal request time to finish before the message and the status are read.
        driver.waitFor(2);
        assertTrue(driver.texts().toString(), driver.texts().contains("You have left the study."));
        // The status is read from the backend's record, not from the screen, so the assertion
        // shows the request reached it.
        assertEquals("WITHDRAWN", backend.byEmail("pat@example.com").status);
    }
}
