/*
 * Checks sign-in from onboarding against a backend seeded with one participant, and the passcode
 * the app then asks to create and later to enter. setUp leaves every test on the sign-in form. The
 * helper fills that form correctly and creates the passcode. The tests then assert on the activity
 * reached, the visible texts and the views found by id.
 */
package com.thread.TURBO;

import android.view.View;
import android.widget.TextView;

import com.thread.TURBO.eligibility.SignUpTaskActivity;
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

/** Signing in from onboarding with an e-mail and a password, and the passcode lock after it. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private StudyBackend backend;
    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        backend = StudyServices.backend();
        backend.addParticipant("pat@example.com", "Secret123!");
        driver = AppDriver.on(backend);
        driver.launch();
        driver.openSignIn();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** Signs in, creates the passcode 1234 and reaches MainActivity. */
    private void signInAndCreatePasscode() {
        driver.type("id:et_email", "pat@example.com");
        driver.type("id:et_pswd", "Secret123!");
        driver.tap("id:bt_next");
        // The passcode is typed twice, once to create it and once to confirm it; only then does
        // submit lead to MainActivity.
        driver.type("id:pincode", "1234");
        driver.type("id:pincode", "1234");
        driver.tap("id:submit");
    }

    @Test
    public void signingInReachesTheFirstTab() {
        signInAndCreatePasscode();
        assertEquals(MainActivity.class, driver.current().getClass());
        // The selected activities item shows that MainActivity opens on its first tab.
        assertTrue(driver.find("id:action_activities").isSelected());
        assertNotNull(driver.find("id:activity_header_message"));
        // one title on the bar: the tab's, not the app's name beside it
        assertEquals("Activities", ((TextView) driver.find("id:toolbar_title")).getText().toString());
        // No visible text may be the app's name once the tab's title has replaced it.
        assertFalse(driver.texts().contains("TURBO"));
    }

    @Test
    public void aWrongPasswordShowsTheStudysMessage() {
        driver.type("id:et_email", "pat@example.com");
        driver.type("id:et_pswd", "NotMyPassword");
        driver.tap("id:bt_next");
        assertEquals(SignUpTaskActivity.class, driver.current().getClass());
        // A refused sign-in keeps the onboarding activity and shows the study's error text in
        // place of moving on.
        assertTrue(driver.texts().toString(), driver.texts().contains("The email or password is incorrect."));
    }

    @Test
    public void anEmptyPasswordLeavesSignInDisabled() {
        driver.type("id:et_email", "pat@example.com");
        // With no password typed the button stays disabled, so this tap does nothing and no
        // passcode screen appears.
        driver.tap("id:bt_next");
        assertFalse(driver.find("id:bt_next").isEnabled());
        assertEquals(SignUpTaskActivity.class, driver.current().getClass());
        assertNull(driver.find("id:pincode"));
    }

    @Test
    public void theNextStartAsksForThePasscode() {
        signInAndCreatePasscode();
        // The sign-in survives the restart, so the app reopens MainActivity behind a passcode lock
        // and not onboarding.
        driver.restart();
        assertEquals(MainActivity.class, driver.current().getClass());
        View pin = driver.find("id:pincode");
        assertNotNull("passcode lock shown", pin);
        driver.type("id:pincode", "9999");
        // A wrong code leaves the lock on screen with an error; only the created code 1234 removes
        // it.
        assertNotNull(driver.find("id:pincode"));
        assertTrue(driver.texts().toString(), driver.texts().contains("Incorrect passcode. Please try again."));
        driver.type("id:pincode", "1234");
        assertNull(driver.find("id:pincode"));
        assertTrue(driver.find("id:action_activities").isSelected());
    }
}
