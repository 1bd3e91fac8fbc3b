/*
 * Each test gets a fresh local study backend, drives the app against it through Robolectric and
 * stops the backend afterwards. Both tests sign a participant in through the real screens first.
 * The first test flips the network between passes over the tabs. The second enables the
 * manual-start feature and changes the backend's confirmation set between two pull-to-refresh
 * gestures.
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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The activities tab: the offline alert, and the start of a manually started study once the site confirms it. */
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

    /** Signs in with the passcode 1234 (the notification prompt comes once a process). */
    private void signIn() {
        driver.launch();
        driver.openSignIn();
        driver.type("id:et_email", "pat@example.com");
        driver.type("id:et_pswd", "Secret123!");
        driver.tap("id:bt_next");
        driver.type("id:pincode", "1234");
        driver.type("id:pincode", "1234");
        driver.tap("id:submit");
        // Tapping button2 turns the prompt down; the null check lets sign-in finish in runs where
        // the prompt is not shown.
        if (driver.find("id:button2") != null) driver.tap("id:button2");
    }

    @Test
    public void theFirstTabWarnsOnlyWhileOffline() {
        backend.addParticipant("pat@example.com", "Secret123!");
        signIn();
        // The first pass is offline and the second online; leaving for Dashboard and coming back
        // shows the activities tab again under the new network state.
        for (boolean on : new boolean[] {false, true}) {
            driver.network(on);
            driver.tap("text:Dashboard");
            driver.tap("text:Activities");
            assertEquals(!on, driver.texts().contains("You are offline. Please check your internet connection."));
            // Only the offline pass dismisses the alert with its positive button, so the next pass
            // can reach the tabs.
            if (!on) driver.tap("id:button1");
        }
    }

    @Test
    public void theStudyStartsOnceTheSiteConfirmedIt() {
        driver.studyFeature("manualstart");
        StudyBackend.Participant p = backend.addParticipant("pat@example.com", "Secret123!");
        signIn();
        driver.profileInput("pull", "id:swipe_refresh");
        assertTrue(driver.texts().contains("You have no activities today."));
        assertFalse(driver.texts().contains("Your study has started."));
        // Until the participant's id is in this set, a refresh leaves the study unstarted, as the
        // asserts above show.
        backend.startConfirmedBySite.add(p.id);
        driver.profileInput("pull", "id:swipe_refresh");
        assertTrue(driver.texts().contains("Your study has started."));
        driver.tap("id:button1");
        // Confirming the start dialog must give the backend record a non-zero start date, show an
        // activity and fill in adherence.
        assertNotEquals(0L, p.startDate);
        assertTrue(driver.texts().toString(), driver.texts().contains("Lung function test"));
        assertNotNull(p.adherence);
    }
}
