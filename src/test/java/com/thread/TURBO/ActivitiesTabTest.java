package com.thread.TURBO;

import com.thread.TURBO.start.AppDriver;
import com.thread.TURBO.start.StudyServices;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import studybackend.StudyBackend;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** The activities tab of a manually started study: the study start offered once the site confirms it. */
@RunWith(RobolectricTestRunner.class)
public class ActivitiesTabTest {
    private StudyBackend backend;
    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        backend = StudyServices.backend();
        driver = AppDriver.on(backend);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void theStudyStartsOnceTheSiteConfirmedIt() {
        driver.studyFeature("manualstart");
        StudyBackend.Participant p = backend.addParticipant("pat@example.com", "Secret123!");
        driver.launch();
        driver.signIn("pat@example.com", "Secret123!");
        driver.profileInput("pull", "id:swipe_refresh");
        assertTrue(driver.texts().contains("You have no activities today."));
        assertFalse(driver.texts().contains("Your study has started."));
        backend.startConfirmedBySite.add(p.id);
        driver.profileInput("pull", "id:swipe_refresh");
        assertTrue(driver.texts().contains("Your study has started."));
        driver.tap("id:button1");
        assertNotEquals(0L, p.startDate);
        assertTrue(driver.texts().toString(), driver.texts().contains("Lung function test"));
        assertTrue(backend.adherenceReports.containsKey(p.id));
    }
}
