package com.thread.TURBO;

import android.widget.TextView;

import com.thread.TURBO.start.AppDriver;
import com.thread.TURBO.start.StudyServices;
import com.thread.TURBO.ui.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import studybackend.StudyBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Joining the open study from onboarding to the activities tab (its own class: the app keeps state in statics). */
@RunWith(RobolectricTestRunner.class)
public class JoinStudyTest {
    private StudyBackend backend;
    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        backend = StudyServices.backend();
        driver = AppDriver.on(backend);
        driver.launch();
        driver.openJoin();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** Eligible answers, the EULA, the eligible screen and the signed consent lead to registration. */
    private void answerEligibleAndAgree() {
        driver.signConsent(null);
        driver.type("hint:First_name", "Alex");
        driver.type("hint:Email", "alex@example.com");
        driver.type("hint:Password", "Secret123!");
        driver.type("hint:Confirm_password", "Secret123!");
    }

    /**
     * Registration signs the participant up with the EULA and the signed consent; until the e-mailed link is opened Continue
     * shows the study's message, after it the passcode, thank you and the activities tab follow;
     * signed out, the participant signs in again.
     */
    @Test
    public void joiningTheOpenStudyReachesTheActivitiesTab() {
        answerEligibleAndAgree();
        driver.type("hint:Last_name", "Rivera");
        driver.tap("id:nextBtn");
        driver.waitFor(2);
        assertTrue(backend.byEmail("alex@example.com").eulaAccepted);
        String signed = backend.byEmail("alex@example.com").consentRecords.get("consents").toString();
        assertTrue(signed, signed.contains("\"consentId\":\"consent-main\"") && signed.contains("\"firstName\":\"Alex\"")
                && signed.contains("\"signature\":\"iVBOR") && signed.contains("\"disclaimerId\":\"consent-main-agree\""));
        driver.tap("text:Continue");
        driver.waitFor(2);
        assertTrue(driver.texts().toString(), driver.texts().contains("Your email address is not verified yet. Please open the link in the email we sent you."));
        driver.tap("text:OK");
        backend.verifyEmail("alex@example.com");
        driver.tap("text:Continue");
        driver.waitFor(2);
        driver.finishJoining();
        assertEquals(MainActivity.class, driver.current().getClass());
        assertTrue(driver.find("id:action_activities").isSelected());
        // the study's activities are listed at once
        assertTrue(driver.texts().toString(), driver.texts().contains("Daily check"));
        // signed out, the new participant signs in with the password chosen at registration
        if (driver.find("id:button2") != null) driver.tap("id:button2");
        driver.tap("text:Profile");
        driver.tap("id:sign_out");
        driver.tap("text:Sign out");
        driver.signIn("alex@example.com", "Secret123!");
        assertEquals(MainActivity.class, driver.current().getClass());
    }
}
