/*
 * Signs in a participant added to the backend in setUp, then checks that the Learn tab lists its
 * sections. It also checks that the dashboard of a study started today counts no completed days
 * and three remaining.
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

/** The learn sections and the dashboard of a study that started today. */
@RunWith(RobolectricTestRunner.class)
public class LearnDashboardTest {
    private StudyBackend backend;
    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        backend = StudyServices.backend();
        // The participant must be in the backend before signIn, so the test itself starts on the
        // signed-in screens.
        backend.addParticipant("pat@example.com", "Secret123!");
        driver = AppDriver.on(backend);
        driver.launch();
        driver.signIn("pat@example.com", "Secret123!");
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void learnShowsTheSectionsAndTheDashboardAStudyStartedToday() {
        driver.tap("text:Learn");
        assertTrue(driver.texts().toString(), driver.texts().contains("About the study"));
        driver.tap("text:Dashboard");
        // Both values are compared exactly as displayed, including the leading space in the
        // completed-days text.
        assertEquals(" 0", ((android.widget.TextView) driver.find("id:textValueCompleteddays")).getText().toString());
        assertEquals("3", ((android.widget.TextView) driver.find("id:textValueRemaining")).getText().toString());
    }
}
